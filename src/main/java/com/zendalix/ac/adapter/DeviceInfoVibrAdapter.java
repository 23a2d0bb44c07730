/*
 * Binds vibration groups into rows: each ParaGroup holds up to three ParaIndex readings, for the
 * X, Y and Z axes, and fills one row of three axis cells. setupAxisViewContent runs once per axis.
 * It colours a cell's texts by the reading's warning limits, and hides the cell when that axis has
 * no reading. Tapping a row publishes a vibration DeviceCategoryClickEvent carrying the whole
 * group and a copy of all groups.
 */
package com.zendalix.ac.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.ParaGroup;
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.event.DeviceCategoryClickEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;

import java.util.ArrayList;

public class DeviceInfoVibrAdapter extends AbstractRVAdapter<ParaGroup, DeviceInfoVibrAdapter.DeviceVibrInfoViewHolder> {

    public DeviceInfoVibrAdapter() {
        // Groups are the same item when their group ids match. Only that identity check is given
        // here.
        super(new ItemCallback<ParaGroup>() {
            @Override
            public boolean areItemsTheSame(ParaGroup oldItem, ParaGroup newItem) {
                return oldItem.getParaGroupId() == newItem.getParaGroupId();
            }
        });
    }

    @NonNull
    @Override
    public DeviceVibrInfoViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new DeviceVibrInfoViewHolder(itemView);
    }

    /**
     * A missing reading makes the cell INVISIBLE rather than GONE, so it keeps its space and the
     * other axis cells stay where they are.
     */
    private void setupAxisViewContent(@NonNull View layout, @NonNull TextView value, @NonNull TextView axisName, ParaIndex paraIndex) {
        if (paraIndex == null) {
            layout.setVisibility(View.INVISIBLE);
            value.setText("");
            axisName.setText("");
        } else {
            // The red check must come before the yellow one. Otherwise a value above highWarn
            // would also pass the early-warning test and show yellow. A value below lowWarn is
            // red too.
            if (paraIndex.getValueD() > paraIndex.getHighWarn() || paraIndex.getValueD() < paraIndex.getLowWarn()) {
                value.setTextColor(Color.RED);
                axisName.setTextColor(Color.RED);
            } else if (paraIndex.getValueD() > paraIndex.getHighEarlyWarn()) {
                value.setTextColor(Color.YELLOW);
                axisName.setTextColor(Color.YELLOW);
            } else {
                // White is set explicitly so that a recycled cell does not keep the red or yellow
                // of the group it showed before.
                value.setTextColor(Color.WHITE);
                axisName.setTextColor(Color.WHITE);
            }
            // A cell hidden on an earlier bind becomes visible again once its axis has a reading.
            layout.setVisibility(View.VISIBLE);
            axisName.setText(paraIndex.getName());
            value.setText(CommonUtils.emptyValue(paraIndex.getValue()));
        }
    }

    @Override
    public void _onBindViewHolder(@NonNull DeviceVibrInfoViewHolder holder, ParaGroup paraGroup, int position) {
        // Each axis is bound on its own, so a group missing one reading still shows the other two.
        setupAxisViewContent(holder.xAxisLayout, holder.xAxisValueTV, holder.xAxisNameTV, paraGroup.getXParaIndex());
        setupAxisViewContent(holder.yAxisLayout, holder.yAxisValueTV, holder.yAxisNameTV, paraGroup.getYParaIndex());
        setupAxisViewContent(holder.zAxisLayout, holder.zAxisValueTV, holder.zAxisNameTV, paraGroup.getZParaIndex());
        bindViewHolderOnClickListener(holder, paraGroup);
    }

    /**
     * Unlike the other device-info adapters, the clicked item here is the whole ParaGroup, and the
     * list is a copy of all groups taken at click time.
     */
    private void bindViewHolderOnClickListener(@NonNull DeviceVibrInfoViewHolder holder, ParaGroup value) {
        holder.itemView.setOnClickListener(v -> {
            DeviceCategoryClickEvent deviceCategoryClickEvent =
                    new DeviceCategoryClickEvent(Constants.NODE_TYPE_VIBRATION)
                            .setClickedPara(value)
                            .setClickedParaList(new ArrayList<>(DeviceInfoVibrAdapter.this.getItems()));
            EventBusPublisher.instance().publish(deviceCategoryClickEvent);
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_device_info_vibr_item;
    }

    /**
     * Each axis's text views are looked up inside that axis's own layout. So each of the three
     * layout ids must be present in the row, or the lookups fail.
     */
    class DeviceVibrInfoViewHolder extends RecyclerView.ViewHolder {

        View xAxisLayout;
        TextView xAxisValueTV;
        TextView xAxisNameTV;

        View yAxisLayout;
        TextView yAxisValueTV;
        TextView yAxisNameTV;

        View zAxisLayout;
        TextView zAxisValueTV;
        TextView zAxisNameTV;

        /**
         * Fields are resolved once per holder and reused on every bind.
         */
        DeviceVibrInfoViewHolder(View itemView) {
            super(itemView);
            xAxisLayout = itemView.findViewById(R.id.vibr_x_axis_layout);
            xAxisValueTV = xAxisLayout.findViewById(R.id.vibr_x_axis_value_tv);
            xAxisNameTV = xAxisLayout.findViewById(R.id.vibr_x_axis_name_tv);

            yAxisLayout = itemView.findViewById(R.id.vibr_y_axis_layout);
            yAxisValueTV = yAxisLayout.findViewById(R.id.vibr_y_axis_value_tv);
            yAxisNameTV = yAxisLayout.findViewById(R.id.vibr_y_axis_name_tv);

            zAxisLayout = itemView.findViewById(R.id.vibr_z_axis_layout);
            zAxisValueTV = zAxisLayout.findViewById(R.id.vibr_z_axis_value_tv);
            zAxisNameTV = zAxisLayout.findViewById(R.id.vibr_z_axis_name_tv);
        }
    }
}

/*
 * Shows pressure parameters as plain name/value rows, and every row is clickable. A tap publishes
 * a DeviceCategoryClickEvent of the pressure node type, carrying the tapped ParaIndex and a copy
 * of the adapter's current list.
 */
package com.zendalix.ac.adapter;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.event.DeviceCategoryClickEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.DataNames;

import java.util.ArrayList;

public class DeviceInfoPressAdapter extends AbstractRVAdapter<ParaIndex, DeviceInfoPressAdapter.DeviceInfoPressViewHolder> {

    public DeviceInfoPressAdapter() {
        // Rows match by type plus index. The contents check calls equals on the old value and
        // name, so those must not be null.
        super(new DiffUtil.ItemCallback<ParaIndex>() {
            @Override
            public boolean areItemsTheSame(ParaIndex oldItem, ParaIndex newItem) {
                return oldItem.getParaType() == newItem.getParaType() && oldItem.getParaIndex() == newItem.getParaIndex();
            }

            @Override
            public boolean areContentsTheSame(ParaIndex oldItem, ParaIndex newItem) {
                return oldItem.getValue().equals(newItem.getValue()) && oldItem.getName().equals(newItem.getName());
            }
        });
    }

    @NonNull
    @Override
    public DeviceInfoPressViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new DeviceInfoPressViewHolder(itemView);
    }

    @Override
    public void _onBindViewHolder(@NonNull DeviceInfoPressViewHolder holder, ParaIndex paraIndex, int position) {
        holder.pressNameTV.setText(DataNames.getDataName(paraIndex.getName()));
        holder.pressValueTV.setText(CommonUtils.emptyValue(paraIndex.getValue()));
        // The listener is set again on every bind and replaces the one a recycled holder had, so a
        // click always reports the item the row shows now.
        bindViewHolderOnClickListener(holder, paraIndex);
    }


    /**
     * The list is copied when the row is clicked, not when it is bound, so the event carries the
     * items current at tap time.
     */
    private void bindViewHolderOnClickListener(@NonNull DeviceInfoPressViewHolder holder, ParaIndex value) {
        holder.itemView.setOnClickListener(v -> {
            DeviceCategoryClickEvent deviceCategoryClickEvent =
                    new DeviceCategoryClickEvent(Constants.NODE_TYPE_PRESSURE)
                            .setClickedPara(value)
                            .setClickedParaList(new ArrayList<>(DeviceInfoPressAdapter.this.getItems()));
            EventBusPublisher.instance().publish(deviceCategoryClickEvent);
        });
    }


    @Override

    public int getLayoutResourceId() {
        return R.layout.layout_device_info_press_item;
    }

    class DeviceInfoPressViewHolder extends RecyclerView.ViewHolder {

        TextView pressValueTV;
        TextView pressNameTV;

        DeviceInfoPressViewHolder(View itemView) {
            super(itemView);
            pressValueTV = itemView.findViewById(R.id.press_value_tv);
            pressNameTV = itemView.findViewById(R.id.press_name_tv);
        }
    }
}

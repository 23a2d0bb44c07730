/*
 * Lists parameters with a name and a value formatted for their node type, and keeps one row
 * selected. Selecting a row deselects the old one and publishes ParaIndexSelectedEvent with the
 * chosen parameter. mTheSelectViewHolder and mTheSelectParaIndex hold the current selection.
 * mSelectedParaIndex is a requested first selection that is used up when its item is bound. Until
 * a selection exists, and with no request pending, the first row bound is selected. onRemoved
 * moves the selection to position 0 when the selected row is removed.
 */
package com.zendalix.ac.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.chart.YAxisValueFormatter;
import com.zendalix.ac.event.ParaIndexSelectedEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.DataNames;
import com.zendalix.ac.utils.UIUtils;

import java.lang.ref.WeakReference;

public class CommonChartsAdapter extends AbstractRVAdapter<ParaIndex, CommonChartsAdapter.CommonChartsViewHolder> {

    /**
     * Held weakly so the adapter does not keep the list alive. It is read only in onRemoved, and
     * may then be null.
     */
    private WeakReference<RecyclerView> mRecyclerViewRef;
    /**
     * Holder currently drawn as selected. Its click listener is removed while it is selected.
     */
    private CommonChartsViewHolder mTheSelectViewHolder;
    /**
     * The item last selected. A recycled holder can be bound to another item, so binds compare
     * items rather than holders.
     */
    private ParaIndex mTheSelectParaIndex;
    /**
     * Selection requested by the caller. It is set to null once its item has been bound and
     * selected; after that the default first-row rule applies.
     */
    private ParaIndex mSelectedParaIndex;
    /**
     * Formats the Energy value of PLC parameters.
     */
    private YAxisValueFormatter mFormatter;

    public CommonChartsAdapter(@NonNull RecyclerView recyclerView, ParaIndex selectedParaIndex) {
        super(new ItemCallback<ParaIndex>() {
            @Override
            public boolean areItemsTheSame(ParaIndex oldItem, ParaIndex newItem) {
                // A parameter is identified by its type together with its index.
                return oldItem.getParaType() == newItem.getParaType() && oldItem.getParaIndex() == newItem.getParaIndex();
            }

            @Override
            public boolean areContentsTheSame(ParaIndex oldItem, ParaIndex newItem) {
                // equals is called on the old item's value and name, so both must be non-null.
                return oldItem.getValue().equals(newItem.getValue()) && oldItem.getName().equals(newItem.getName());
            }
        });

        mRecyclerViewRef = new WeakReference<>(recyclerView);

        mSelectedParaIndex = selectedParaIndex;
        mFormatter = new YAxisValueFormatter();
    }

    @NonNull
    @Override
    public CommonChartsViewHolder _onCreateViewHolder(@NonNull View view, int viewType) {
        return new CommonChartsViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void _onBindViewHolder(@NonNull CommonChartsViewHolder viewHolder, ParaIndex itemData, int position) {

        // The "Energy" name gets its own localized label. Every other name is mapped through
        // DataNames.
        if (itemData.getName().equals("Energy")) {
            if (itemData.getName()!=null&&itemData.getName().length()!=0) {
                viewHolder.paraNameTV.setText(UIUtils.getString(R.string.electrical_energy));
            }else {
                viewHolder.paraNameTV.setText("");
            }

        }else {
            viewHolder.paraNameTV.setText(DataNames.getDataName(itemData.getName()));
        }

        switch (itemData.getParaType()) {
            case Constants.NODE_TYPE_TEMPERATURE:
                String unit_temperature = UIUtils.getString(R.string.unit_temperature);
                viewHolder.paraValueTV.setText(CommonUtils.emptyValue(itemData.getValue(), unit_temperature, unit_temperature));
                break;
            case Constants.NODE_TYPE_VOLTAGE:
                String unit_voltage = UIUtils.getString(R.string.unit_voltage);
                viewHolder.paraValueTV.setText(CommonUtils.emptyValue(itemData.getValue(), unit_voltage, unit_voltage));
                break;
            case Constants.NODE_TYPE_CURRENT:
                String unit_current = UIUtils.getString(R.string.unit_current);
                viewHolder.paraValueTV.setText(CommonUtils.emptyValue(itemData.getValue(), unit_current, unit_current));
                break;
            case Constants.NODE_TYPE_PLC:
                // A PLC "Energy" value gets the second-level energy unit. An empty value is passed
                // through unformatted. Otherwise getValueD, cast to float, goes through the
                // formatter together with the raw text.
                if (itemData.getName().equals("Energy")) {
                    //添加二级电度的单位
                    String unit_electrical_energy = UIUtils.getString(R.string.unit_electrical_ii);
                    if (TextUtils.isEmpty(itemData.getValue())) {
                        viewHolder.paraValueTV.setText(CommonUtils.emptyValue(itemData.getValue(), unit_electrical_energy, unit_electrical_energy));
                    } else {
                        String value = mFormatter.getFormattedValue((float) itemData.getValueD(), itemData.getValue());
                        viewHolder.paraValueTV.setText(CommonUtils.emptyValue(value, unit_electrical_energy, unit_electrical_energy));
                    }
                }else {
                    viewHolder.paraValueTV.setText(CommonUtils.emptyValue(itemData.getValue()));
                }
                break;
            default:
                viewHolder.paraValueTV.setText(CommonUtils.emptyValue(itemData.getValue()));
                break;
        }

        // Set on every bind so the row selects its current item. keepOneViewHolderSelected then
        // removes this listener if the row becomes selected.
        viewHolder.itemView.setOnClickListener(v -> keepOneViewHolderSelected(viewHolder, itemData));

        // A recycled holder still shows the selection of the item it showed before: only the
        // selected item's row shows as selected, and its holder becomes the selected one.
        viewHolder.itemView.setSelected(itemData.equals(mTheSelectParaIndex));
        if (viewHolder.itemView.isSelected()) {
            mTheSelectViewHolder = viewHolder;
        }

        // A pending request takes precedence, and no default row is chosen while it waits. If the
        // requested item sits at position 5, rows 0 to 4 bind unselected until row 5 binds. If
        // that row never binds, nothing is selected.
        if (mSelectedParaIndex != null) {
            if (itemData.equals(mSelectedParaIndex)) {
                mSelectedParaIndex = null;
                keepOneViewHolderSelected(viewHolder, itemData);
            }
        } else if (mTheSelectViewHolder == null) {
            keepOneViewHolderSelected(viewHolder, itemData);
        }
    }

    @Override
    public void onRemoved(int startPosition, int itemCount) {
        // When the removed range holds the selected row's position, selection moves to position 0
        // afterwards.
        if (mTheSelectViewHolder != null && mTheSelectViewHolder.getAdapterPosition() >= startPosition
                && mTheSelectViewHolder.getAdapterPosition() < startPosition + itemCount) {

            // The base handling runs before the row at position 0 is looked up.
            super.onRemoved(startPosition, itemCount);

            RecyclerView recyclerView = mRecyclerViewRef.get();
            if (recyclerView != null) {
                if (recyclerView.getAdapter().getItemCount() > 0) {
                    // This is null when row 0 is not laid out, and then no row is selected.
                    CommonChartsViewHolder viewHolder = (CommonChartsViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                    if (viewHolder != null) {
                        keepOneViewHolderSelected(viewHolder, getItem(viewHolder.getAdapterPosition()));
                    }
                }
            }

        } else {
            super.onRemoved(startPosition, itemCount);
        }
    }

    /**
     * Deselects the previous holder and gives it back a click listener. That listener reads the
     * holder's position when clicked, so it selects whatever item the row shows then. The new
     * holder and item are then stored, the new row is marked selected without a click listener,
     * and the event is published. Selections made during binding also publish.
     */
    private void keepOneViewHolderSelected(@NonNull CommonChartsViewHolder viewHolder, @NonNull ParaIndex paraIndex) {

        if (mTheSelectViewHolder != null) {
            mTheSelectViewHolder.itemView.setSelected(false);
            CommonChartsViewHolder previousViewHolder = mTheSelectViewHolder;
            previousViewHolder.itemView.setOnClickListener(v -> keepOneViewHolderSelected(previousViewHolder, getItem(previousViewHolder.getAdapterPosition())));
        }

        mTheSelectViewHolder = viewHolder;
        mTheSelectParaIndex = paraIndex;

        // With no listener, tapping the row that is already selected does not publish the event
        // again.
        mTheSelectViewHolder.itemView.setOnClickListener(null);
        mTheSelectViewHolder.itemView.setSelected(true);

        EventBusPublisher.instance().publish(new ParaIndexSelectedEvent(paraIndex));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_common_charts_item;
    }

    class CommonChartsViewHolder extends RecyclerView.ViewHolder {
        TextView paraNameTV;
        TextView paraValueTV;

        CommonChartsViewHolder(View itemView) {
            super(itemView);

            paraNameTV = itemView.findViewById(R.id.para_name_tv);
            paraValueTV = itemView.findViewById(R.id.para_value_tv);
        }
    }
}

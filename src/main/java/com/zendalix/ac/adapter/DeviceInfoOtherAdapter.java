/*
 * Binds miscellaneous parameters into name/value text rows that have no click handling. For the
 * two loading/unloading status names, the raw codes "1", "3" and "4" are replaced by localized
 * load, unload and keep texts. Any other code, and every other parameter, shows its value through
 * CommonUtils.emptyValue.
 */
package com.zendalix.ac.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendalix.ac.R;
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.DataNames;

import java.util.Arrays;

public class DeviceInfoOtherAdapter extends AbstractRVAdapter<ParaIndex, DeviceInfoOtherAdapter.DeviceInfoOtherViewHolder> {

    /**
     * The codes are compared with the constant on the left of equals, so a null value matches none
     * of them and falls through to the plain value.
     */
    private static final String LoadUnLoadStatus_Load = "1";
    private static final String LoadUnLoadStatus_UnLoad = "3";
    private static final String LoadUnLoadStatus_Keep = "4";

    /**
     * Arrays.binarySearch needs this array sorted ascending. "Left…" sorts before "Right…", and
     * any name added here must keep that order or lookups can miss.
     */
    private static final String[] LoadUnLoadStatusDataNames = new String[]{
            "Left Machine Loading And Unloading Status",
            "Right Machine Loading And Unloading Status"
    };


    public DeviceInfoOtherAdapter() {
        // Same identity rule as the other device-info adapters: type plus index. The contents
        // check calls equals on the old value and name, so those must not be null.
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
    public DeviceInfoOtherViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new DeviceInfoOtherViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void _onBindViewHolder(@NonNull DeviceInfoOtherViewHolder holder, ParaIndex paraIndex, int position) {
        // The display name from DataNames gets a trailing colon, so the layout shows "name:"
        // followed by the value.
        holder.otherNameTV.setText(DataNames.getDataName(paraIndex.getName()) + ":");

        // A non-negative result means the name is one of the two status parameters. Only then are
        // the codes translated.
        if (Arrays.binarySearch(LoadUnLoadStatusDataNames, paraIndex.getName()) >= 0) {
            if (LoadUnLoadStatus_Load.equals(paraIndex.getValue())) {
                holder.otherValueTV.setText(R.string.device_info_load_status_txt);
            } else if (LoadUnLoadStatus_UnLoad.equals(paraIndex.getValue())) {
                holder.otherValueTV.setText(R.string.device_info_unload_status_txt);
            } else if (LoadUnLoadStatus_Keep.equals(paraIndex.getValue())) {
                holder.otherValueTV.setText(R.string.device_info_keep_status_txt);
            } else {
                holder.otherValueTV.setText(CommonUtils.emptyValue(paraIndex.getValue()));
            }
        } else {
            holder.otherValueTV.setText(CommonUtils.emptyValue(paraIndex.getValue()));
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_device_info_other_item;
    }

    class DeviceInfoOtherViewHolder extends RecyclerView.ViewHolder {

        TextView otherValueTV;
        TextView otherNameTV;

        DeviceInfoOtherViewHolder(View itemView) {
            super(itemView);
            otherValueTV = itemView.findViewById(R.id.other_value_tv);
            otherNameTV = itemView.findViewById(R.id.other_name_tv);
        }
    }
}

/*
 * Shows device detail entries as RecyclerView rows of a label and a value. Each entry's info_name
 * picks a localized label from string resources, and a name with no case is shown as it stands;
 * info is always shown as the value. The callback handed to the base adapter matches rows by
 * info_name and treats a row as changed only when info differs.
 */
package com.zendalix.ac.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;

public class DeviceBInfoAdapter extends AbstractRVAdapter<AG300Response.DeviceDetailInfoItem, DeviceBInfoAdapter.DeviceBInfoViewHolder> {
    /**
     * Keys that may appear in info_name; each key listed here gets its own label resource in
     * _onBindViewHolder.
     */
    private static final String FactoryId = "factory_id";
    private static final String WorkId = "work_id";
    private static final String Type = "type";
    private static final String SpecVoltage = "spec_voltage";
    private static final String SpecCurrent = "spec_current";
    private static final String SpecFrequency = "spec_frequency";
    private static final String SpecPhase = "spec_phase";
    private static final String Name = "name";

    public DeviceBInfoAdapter() {
        super(new ItemCallback<AG300Response.DeviceDetailInfoItem>() {
            @Override
            public boolean areItemsTheSame(AG300Response.DeviceDetailInfoItem oldItem, AG300Response.DeviceDetailInfoItem newItem) {
                // equals is called on the old item's info_name, so it must not be null.
                return oldItem.info_name.equals(newItem.info_name);
            }

            @Override
            public boolean areContentsTheSame(AG300Response.DeviceDetailInfoItem oldItem, AG300Response.DeviceDetailInfoItem newItem) {
                // The old item's info must not be null either, since equals is called on it.
                return oldItem.info.equals(newItem.info);
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_device_binfo_item;
    }

    @NonNull
    @Override
    public DeviceBInfoViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new DeviceBInfoViewHolder(itemView);
    }

    @Override
    public void _onBindViewHolder(@NonNull DeviceBInfoViewHolder holder, AG300Response.DeviceDetailInfoItem data, int position) {
        // A switch on a String throws NullPointerException when info_name is null; otherwise the
        // match is exact and case-sensitive, so "Type" does not hit the "type" case.
        switch (data.info_name) {
            case FactoryId:
                holder.nameTV.setText(R.string.device_binfo_factory_id_label);
                break;
            case Name:
                holder.nameTV.setText(R.string.device_binfo_name_label);
                break;
            case WorkId:
                holder.nameTV.setText(R.string.device_binfo_work_id_label);
                break;
            case Type:
                holder.nameTV.setText(R.string.device_binfo_type_label);
                break;
            case SpecVoltage:
                holder.nameTV.setText(R.string.device_binfo_spec_voltage_label);
                break;
            case SpecCurrent:
                holder.nameTV.setText(R.string.device_binfo_spec_current_label);
                break;
            case SpecFrequency:
                holder.nameTV.setText(R.string.device_binfo_spec_frequency_label);
                break;
            case SpecPhase:
                holder.nameTV.setText(R.string.device_binfo_spec_phase_label);
                break;
            default:
                // Unknown keys, for example "serial", are shown as the raw key text instead of a
                // label.
                holder.nameTV.setText(data.info_name);
                break;
        }
        // The value is set for every row, whichever branch picked the label.
        holder.valueTV.setText(data.info);
    }

    /**
     * Keeps the label and value views, found once per row when the holder is made.
     */
    class DeviceBInfoViewHolder extends RecyclerView.ViewHolder {
        TextView nameTV;
        TextView valueTV;

        DeviceBInfoViewHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.device_binfo_name_tv);
            valueTV = itemView.findViewById(R.id.device_binfo_value_tv);
        }
    }
}

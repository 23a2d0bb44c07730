/*
 * Shows data items as RecyclerView rows, each with a display name and a status icon.
 * getLayoutResourceId, _onCreateViewHolder and _onBindViewHolder supply the row layout, the holder
 * and the binding to AbstractRVAdapter. The callback passed to its constructor decides which rows
 * match across list updates and which have changed.
 */
package com.zendalix.ac.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.utils.DataNames;

public class DataStatusAdapter extends AbstractRVAdapter<AG300Response.DataStatusInfoItem, DataStatusAdapter.DataStatusViewHolder> {
    /**
     * Status codes as they arrive in data_status; setupTheDataStatusImage maps each of them to its
     * icon.
     */
    private static final int DATA_NORMAL = 0;
    private static final int DATA_EARLY_WARNING = 1;
    private static final int DATA_WARNING = 2;

    public DataStatusAdapter() {
        super(new ItemCallback<AG300Response.DataStatusInfoItem>() {
            @Override
            public boolean areItemsTheSame(AG300Response.DataStatusInfoItem oldItem, AG300Response.DataStatusInfoItem newItem) {
                // Rows match by data_name, and equals is called on the old item's name, so that
                // name must not be null.
                return oldItem.data_name.equals(newItem.data_name);
            }

            @Override
            public boolean areContentsTheSame(AG300Response.DataStatusInfoItem oldItem, AG300Response.DataStatusInfoItem newItem) {
                // Only data_status is compared, so an item whose status is unchanged counts as
                // unchanged whatever else differs.
                return oldItem.data_status == newItem.data_status;
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_data_status_item;
    }

    @NonNull
    @Override
    public DataStatusViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new DataStatusViewHolder(itemView);
    }

    /**
     * Any code outside 0 to 2, for example 7 or -1, falls to the default branch and shows the same
     * icon as a normal status.
     */
    private void setupTheDataStatusImage(DataStatusViewHolder holder, int status) {
        switch (status) {
            case DATA_NORMAL:
                holder.dataStatusIV.setImageResource(R.mipmap.data_status_normal);
                break;
            case DATA_EARLY_WARNING:
                holder.dataStatusIV.setImageResource(R.mipmap.data_status_early_warning);
                break;
            case DATA_WARNING:
                holder.dataStatusIV.setImageResource(R.mipmap.data_status_warning);
                break;
            default:
                holder.dataStatusIV.setImageResource(R.mipmap.data_status_normal);
                break;
        }
    }

    @Override
    public void _onBindViewHolder(@NonNull DataStatusViewHolder holder, final AG300Response.DataStatusInfoItem data, int position) {
        holder.dataNameTV.setText(DataNames.getDataName(data.data_name));
        setupTheDataStatusImage(holder, data.data_status);
    }

    /**
     * Holds the row's name text and status image, looked up once when the holder is made, so
     * binding does no view lookups.
     */
    class DataStatusViewHolder extends RecyclerView.ViewHolder {
        TextView dataNameTV;
        ImageView dataStatusIV;

        DataStatusViewHolder(View itemView) {
            super(itemView);
            dataNameTV = itemView.findViewById(R.id.data_name_tv);
            dataStatusIV = itemView.findViewById(R.id.data_status_iv);
        }
    }
}

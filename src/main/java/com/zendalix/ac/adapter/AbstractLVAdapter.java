/*
 * A ListView adapter base that holds the items in a list and leaves the layout, the holder
 * creation and the row filling to subclasses. getView inflates a row only when none is recycled,
 * keeps the holder from bindViewHolder as the row's plain tag and reuses it for recycled rows. It
 * then tags the row with its current item under listview_item_id before setView fills it in.
 */
package com.zendalix.ac.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendalix.ac.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLVAdapter<D, H> extends BaseAdapter {
    /**
     * The list starts empty, so getCount is 0 before any data; the list constructor instead keeps
     * the caller's list itself.
     */
    private List<D> mItems = new ArrayList<>();

    public AbstractLVAdapter() {
        // empty
    }

    public AbstractLVAdapter(List<D> items) {
        mItems = items;
    }

    public List<D> getDatas() {
        return mItems;
    }

    /**
     * Null or empty input clears the held list in place and notifies only if it had items.
     * Non-empty input is copied into an empty held list, but it replaces the held reference when
     * items are present, after which the adapter shares the caller's list.
     */
    public void updateDatas(List<D> items) {
        if (items == null || items.isEmpty()) {
            if (!mItems.isEmpty()) {
                mItems.clear();
                notifyDataSetChanged();
            }
        } else {
            if (mItems.isEmpty()) {
                mItems.addAll(items);
                notifyDataSetChanged();
            } else {
                mItems = items;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public D getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so an id follows the slot, not the item.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;

        if (convertView == null) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // With no parent given, the layout parameters on the row root are not resolved against
            // the list.
            convertView = inflater.inflate(getLayoutResId(), null);
            // bindViewHolder sees only the position of the row that first creates the view;
            // recycled rows keep that holder for other positions.
            holder = bindViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }

        D item = mItems.get(position);
        // This keyed tag is separate from the holder kept by setTag(holder), so a row carries
        // both.
        convertView.setTag(R.id.listview_item_id, item);
        setView(item, holder, position);

        return convertView;
    }

    @LayoutRes
    public abstract int getLayoutResId();

    @NonNull
    public abstract H bindViewHolder(View row, int position);

    public abstract void setView(D item, H viewHolder, int position);
}

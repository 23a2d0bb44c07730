/*
 * A RecyclerView adapter base whose item list is owned by an AsyncListDiffer. submitList passes a
 * new list to the differ, which compares it with the current one using the subclass's DiffUtil
 * callback. It reports the changes back through this class's ListUpdateCallback methods, and each
 * of them forwards to the matching notifyItem call. Subclasses supply the layout, create holders
 * from the inflated view and bind items. The nested ItemCallback marks every matched item as
 * changed and passes the new item as the change payload, which the payload bind uses directly.
 */
package com.zendalix.ac.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.recyclerview.extensions.AsyncDifferConfig;
import android.support.v7.recyclerview.extensions.AsyncListDiffer;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class AbstractRVAdapter<D, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH>
        implements ListUpdateCallback {

    /**
     * Created from the first parent's context and reused for every later holder.
     */
    private LayoutInflater mLayoutInflater;
    private final AsyncListDiffer<D> mHelper;

    public AbstractRVAdapter(@NonNull DiffUtil.ItemCallback<D> diffCallback) {
        this(new AsyncDifferConfig.Builder<>(diffCallback).build());
    }

    public AbstractRVAdapter(@NonNull AsyncDifferConfig<D> config) {
        // Passing this as the ListUpdateCallback routes the differ's results into the notify
        // methods below.
        mHelper = new AsyncListDiffer<>(this, config);
    }

    public void submitList(List<D> dataList) {
        // Diffing can run off the main thread, so getItems and getItemCount show the new list only
        // after the differ has applied it.
        mHelper.submitList(dataList);
    }

    public List<D> getItems() {
        // AsyncListDiffer returns a read-only view, so callers must copy it before changing items.
        return mHelper.getCurrentList();
    }

    public D getItem(int position) {
        return mHelper.getCurrentList().get(position);
    }

    @Override
    public int getItemCount() {
        return mHelper.getCurrentList().size();
    }

    @Override
    @NonNull
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        View root = mLayoutInflater.inflate(getLayoutResourceId(), viewGroup, false);
        return _onCreateViewHolder(root, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {
        D item = getItem(position);
        _onBindViewHolder(vh, item, position);
    }

    // 局部更新
    @Override
    public void onBindViewHolder(@NonNull VH vh, int position, @NonNull List<Object> payloads) {
        // A non-empty payload list must hold items of type D. Only the last payload is used, as
        // the newest item from ItemCallback.getChangePayload; changes queued before a layout pass
        // come in the order they were made.
        if (payloads.isEmpty()) {
            // An empty payload list means a full rebind, which reads the item at the position from
            // the current list.
            onBindViewHolder(vh, position);
        } else {
            Object payload = payloads.get(payloads.size() - 1);
            D item = (D) payload;
            _onBindViewHolder(vh, item, position);
        }
    }

    @Override
    public void onInserted(int position, int numItems) {
        notifyItemRangeInserted(position, numItems);
    }

    @Override
    public void onRemoved(int position, int numItems) {
        notifyItemRangeRemoved(position, numItems);
    }

    @Override
    public void onMoved(int oldPosition, int newPosition) {
        notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    public void onChanged(int position, int numItems, Object payload) {
        // The payload comes from the callback's getChangePayload; with the nested ItemCallback it
        // is the new item.
        notifyItemRangeChanged(position, numItems, payload);
    }

    @NonNull
    public abstract VH _onCreateViewHolder(@NonNull View root, int viewType);

    public abstract void _onBindViewHolder(@NonNull VH vh, D data, int position);

    @LayoutRes
    public abstract int getLayoutResourceId();

    public static abstract class ItemCallback<D> extends DiffUtil.ItemCallback<D> {

        @Override
        public boolean areContentsTheSame(D oldItem, D newItem) {
            // Returning false reports every pair matched by areItemsTheSame as changed, so each
            // submitted list rebinds all matched rows unless a subclass overrides this, as
            // AccountsAdapter does.
            return false;
        }

        @Nullable
        @Override
        public Object getChangePayload(D oldItem, D newItem) {
            // Passing the new item as payload lets the payload bind use it without a lookup in the
            // current list.
            return newItem;
        }
    }
}

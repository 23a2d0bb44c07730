/*
 * Drives an ExpandableListView in which each DeviceInfoWrap is a group with a header row and
 * exactly one child, a DeviceInfoChildView that is a RecyclerView. Callers feed data through
 * updateDatas, which may replace the group list, drops cached child views of categories that left,
 * and expands every group on the first non-empty render. getGroupView fills a reusable header from
 * the category type, and getChildView returns one child view per category type, built by the
 * matching generator and then kept in mDeviceInfoViews. Category type serves as group id, child id
 * and cache key, so each type should appear only once.
 */
package com.zendalix.ac.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalix.ac.R;
import com.zendalix.ac.activity.view.DeviceInfoChildView;
import com.zendalix.ac.bean.DeviceInfoWrap;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.widget.HorizontalDecoration;
import com.zendalix.ac.widget.RecyclerViewIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceInfoAdapter extends BaseExpandableListAdapter {
    /**
     * Child views cached by category type; an entry lives until its wrap leaves the data or the
     * data is cleared.
     */
    private SparseArray<DeviceInfoChildView> mDeviceInfoViews = new SparseArray<>(5);
    /**
     * Groups in display order; after a replacement in updateDatas this is the caller's own list
     * object, not a copy.
     */
    private List<DeviceInfoWrap> mDeviceInfos = new ArrayList<>(5);
    /**
     * True until the first non-empty updateDatas expands all groups; only the clear path sets it
     * back to true.
     */
    private boolean isFirstRenderListView = true;

    /**
     * listView is used only for the first-render expansion, so with non-empty data on that call it
     * must not be null.
     */
    public void updateDatas(List<DeviceInfoWrap> datas, ExpandableListView listView) {
        // Null or empty data clears the groups and the cache, and re-arms the auto-expand. This
        // happens only when some group is shown or some child view is cached; otherwise the call
        // leaves everything as it is.
        if (datas == null || datas.isEmpty()) {
            if (mDeviceInfos.isEmpty() && mDeviceInfoViews.size() == 0) {
                return;
            }
            isFirstRenderListView = true;

            mDeviceInfos.clear();
            mDeviceInfoViews.clear();
            notifyDataSetChanged();
            return;
        }
        // Replace when the sizes differ, or when the current size is not 5 and the lists are
        // unequal. Example: old 3 items, new 3 with one changed, replaced; old 5 items, new 5 in
        // another order or with other content, kept and nothing notified.
        if (datas.size() != mDeviceInfos.size() || (mDeviceInfos.size() != 5 && !datas.equals(mDeviceInfos))) {
            if (!mDeviceInfos.isEmpty()) {
                // The set difference uses DeviceInfoWrap's equals and hashCode, so if a wrap keeps
                // its category type but is not equal to its replacement, that category's cached
                // view is dropped too and rebuilt with the new wrap.
                Set<DeviceInfoWrap> newDatas = new HashSet<>(datas);
                Set<DeviceInfoWrap> oldDatas = new HashSet<>(mDeviceInfos);

                // drop cached child views of categories that are no longer present
                if (oldDatas.removeAll(newDatas)) {
                    if (!oldDatas.isEmpty()) {
                        for (DeviceInfoWrap wrap : oldDatas) {
                            mDeviceInfoViews.remove(wrap.getCategoryType());
                        }
                    }
                }
            }

            mDeviceInfos = datas;
            notifyDataSetChanged();
        }

        // Runs even when the data was not replaced this call; with 4 groups it expands positions 0
        // to 3 once, and later calls leave expansion to the user.
        if (isFirstRenderListView) {
            if (!mDeviceInfos.isEmpty()) {
                isFirstRenderListView = false;

                for (int i = 0, size = mDeviceInfos.size(); i < size; i++) {
                    listView.expandGroup(i);
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mDeviceInfos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has a single child that holds the category's whole child view.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDeviceInfos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child's data is the group's wrap itself.
        return mDeviceInfos.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are the category type; with hasStableIds true, two groups sharing a
        // type would report the same id.
        return mDeviceInfos.get(groupPosition).getCategoryType();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mDeviceInfos.get(groupPosition).getCategoryType();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DeviceInfoGroupViewHolder holder;
        // A header is inflated and tagged with its holder only when no convertView is given;
        // reused headers take the holder from their tag.
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.layout_device_info_header, parent, false);
            holder = new DeviceInfoGroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DeviceInfoGroupViewHolder) convertView.getTag();
        }

        // The arrow follows the expansion state: down when open, right when closed.
        holder.indicatorIV.setImageResource(isExpanded ? R.mipmap.down : R.mipmap.right);
        // category types: 1 temperature, 2 vibration, 152 electricity, 31 pressure, 153 other
        switch (mDeviceInfos.get(groupPosition).getCategoryType()) {
            case Constants.NODE_TYPE_TEMPERATURE:
                holder.categoryNameTV.setText(R.string.device_info_temp_header_txt);
                holder.categoryUnitTV.setText(UIUtils.getString(R.string.device_info_header_unit_txt, UIUtils.getString(R.string.unit_temperature)));
                break;

            case Constants.NODE_TYPE_VIBRATION:
                holder.categoryNameTV.setText(R.string.device_info_vibr_header_txt);
                holder.categoryUnitTV.setText(UIUtils.getString(R.string.device_info_header_unit_txt, UIUtils.getString(R.string.unit_vibration)));
                break;

            case Constants.NODE_TYPE_ELECTRICITY:
                holder.categoryNameTV.setText(R.string.device_info_elec_header_txt);
                // Setting an empty unit clears any unit text left on a reused header.
                holder.categoryUnitTV.setText("");
                break;

            case Constants.NODE_TYPE_PRESSURE:
                holder.categoryNameTV.setText(R.string.node_name_pressure);
                holder.categoryUnitTV.setText(UIUtils.getString(R.string.device_info_header_unit_txt, UIUtils.getString(R.string.unit_pressure)));
                break;

            case Constants.NODE_TYPE_OTHER:
            // Unknown types get the other-category header, as they get its child layout.
            default:
                holder.categoryNameTV.setText(R.string.device_info_other_header_txt);
                holder.categoryUnitTV.setText("");
                break;
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DeviceInfoChildView childView;

        DeviceInfoWrap wrap = mDeviceInfos.get(groupPosition);
        int categoryType = wrap.getCategoryType();
        // convertView is ignored: a cached view for the category is returned as is, and
        // updateDeviceInfoWrap is called only when a view is first built, so a cached view keeps
        // the wrap it was built with until updateDatas drops it.
        childView = mDeviceInfoViews.get(categoryType);
        if (childView == null) {
            Context context = parent.getContext();
            switch (categoryType) {
                case Constants.NODE_TYPE_TEMPERATURE:
                    childView = genarateTemperatureChildView(context);
                    break;

                case Constants.NODE_TYPE_VIBRATION:
                    childView = genarateVibrationChildView(context);
                    break;

                case Constants.NODE_TYPE_ELECTRICITY:
                    childView = genarateElectricityChildView(context);
                    break;

                case Constants.NODE_TYPE_PRESSURE:
                    childView = genaratePressureChildView(context);
                    break;

                case Constants.NODE_TYPE_OTHER:
                default:
                    childView = genarateOtherChildView(context);
                    break;
            }

            // Cached before it is returned, so later calls for this category reuse the same view.
            mDeviceInfoViews.put(wrap.getCategoryType(), childView);

            childView.updateDeviceInfoWrap(wrap);
        }

        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected as list items.
        return false;
    }

    /**
     * Temperature: vertical list with the default LinearLayoutManager. Each generator overrides
     * generateRecyclerViewAdapter to pick its adapter, then applies the shared layout params and
     * its own layout manager.
     */
    private DeviceInfoChildView genarateTemperatureChildView(@NonNull Context context) {
        DeviceInfoChildView tempView = new DeviceInfoChildView(context) {
            @NonNull
            @Override
            public AbstractRVAdapter generateRecyclerViewAdapter() {
                return new DeviceInfoTempAdapter();
            }
        };

        setupLayoutParamsForRecyclerView(tempView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        tempView.setLayoutManager(layoutManager);
        return tempView;
    }

    /**
     * Vibration: horizontal list where the snap helper stops each fling on a single item, with the
     * circle indicator added as an item decoration.
     */
    private DeviceInfoChildView genarateVibrationChildView(@NonNull Context context) {
        DeviceInfoChildView vibView = new DeviceInfoChildView(context) {
            @NonNull
            @Override
            public AbstractRVAdapter generateRecyclerViewAdapter() {
                return new DeviceInfoVibrAdapter();
            }
        };

        setupLayoutParamsForRecyclerView(vibView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        addCircleIndicatorForRecyclerView(vibView);

        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(vibView);

        vibView.setLayoutManager(layoutManager);
        return vibView;
    }

    private DeviceInfoChildView genarateElectricityChildView(@NonNull Context context) {
        DeviceInfoChildView elecView = new DeviceInfoChildView(context) {
            @NonNull
            @Override
            public AbstractRVAdapter generateRecyclerViewAdapter() {
                return new DeviceInfoElecAdapter();
            }
        };
        setupLayoutParamsForRecyclerView(elecView);

        // Electricity items fill a grid three columns wide.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);

        elecView.setLayoutManager(layoutManager);

        return elecView;
    }

    private DeviceInfoChildView genaratePressureChildView(@NonNull Context context) {
        DeviceInfoChildView pressView = new DeviceInfoChildView(context) {
            @NonNull
            @Override
            public AbstractRVAdapter generateRecyclerViewAdapter() {
                return new DeviceInfoPressAdapter();
            }
        };

        setupLayoutParamsForRecyclerView(pressView);

        // Pressure: a four-column grid with the divider drawable; HorizontalDecoration is given 2
        // here, while the other-category view uses its one-argument constructor.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);

        pressView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new HorizontalDecoration(context, 2);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.datas_v_divider));

        pressView.addItemDecoration(itemDecoration);

        return pressView;
    }

    private DeviceInfoChildView genarateOtherChildView(@NonNull Context context) {
        DeviceInfoChildView otherView = new DeviceInfoChildView(context) {
            @NonNull
            @Override
            public AbstractRVAdapter generateRecyclerViewAdapter() {
                return new DeviceInfoOtherAdapter();
            }
        };

        setupLayoutParamsForRecyclerView(otherView);

        // Other and unknown categories: a two-column grid with the same divider drawable.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        otherView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new HorizontalDecoration(context);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.datas_v_divider));

        otherView.addItemDecoration(itemDecoration);
        return otherView;
    }

    /**
     * Shared by all generators; existing layout params are reused if present, else new ones are
     * made, and both paths end with full width and a height that fits the content.
     */
    private void setupLayoutParamsForRecyclerView(@NonNull RecyclerView recyclerView) {
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Indicator height, spacing between items and stroke width all come from dimension resources.
     */
    private void addCircleIndicatorForRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerViewIndicator indicatorDarwable = new RecyclerViewIndicator();
        indicatorDarwable.setIndicatorHeight((int) UIUtils.getDimensionPixelSize(R.dimen.x90));
        indicatorDarwable.setIndicatorItemPadding(UIUtils.getDimensionPixelSize(R.dimen.x20));
        indicatorDarwable.setIndicatorStrokeWidth(UIUtils.getDimensionPixelSize(R.dimen.x10));
        recyclerView.addItemDecoration(indicatorDarwable);
    }

    /**
     * Header views, stored as the header's tag so a reused header skips the findViewById lookups.
     */
    class DeviceInfoGroupViewHolder {
        TextView categoryNameTV;
        TextView categoryUnitTV;
        ImageView indicatorIV;

        DeviceInfoGroupViewHolder(View view) {
            categoryUnitTV = view.findViewById(R.id.device_info_unit_tv);
            categoryNameTV = view.findViewById(R.id.device_info_name_tv);
            indicatorIV = view.findViewById(R.id.device_info_status_iv);
        }
    }
}

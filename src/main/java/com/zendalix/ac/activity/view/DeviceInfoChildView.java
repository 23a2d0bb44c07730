/*
 * Shows the parameter list of one device status category in a RecyclerView, using an adapter that
 * a subclass supplies. A caller stores the category data with updateDeviceInfoWrap. The list only
 * reaches the adapter when the view is attached, or when a DeviceCategoryEvent arrives on the main
 * thread with the same category type and a different data object. The view is registered on the
 * event bus while attached and while its window has focus, and unregistered on detach or loss of
 * focus.
 */
package com.zendalix.ac.activity.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.adapter.AbstractRVAdapter;
import com.zendalix.ac.bean.DeviceInfoWrap;
import com.zendalix.ac.event.DeviceCategoryEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class DeviceInfoChildView extends RecyclerView {
    private DeviceInfoWrap mDeviceInfoWrap;//记录下当前的【设备状态分类与属性】
    private AbstractRVAdapter mAdapter;

    public DeviceInfoChildView(Context context) {
        super(context);
    }

    public DeviceInfoChildView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceInfoChildView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Data stored through updateDeviceInfoWrap before attachment is shown here; with nothing
        // stored, the list is left as it was.
        updateDatas(mDeviceInfoWrap);

        EventBusPublisher.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusPublisher.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            EventBusPublisher.register(this);
        } else {
            EventBusPublisher.unregister(this);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Only keeps the value; nothing is displayed until the next attach or a matching event.
     */
    public void updateDeviceInfoWrap(@NonNull DeviceInfoWrap deviceInfoWrap) {
        mDeviceInfoWrap = deviceInfoWrap;
    }

    private void updateDatas(DeviceInfoWrap deviceInfoWrap) {
        if (deviceInfoWrap == null) {
            return;
        }
        mDeviceInfoWrap = deviceInfoWrap;
        // The adapter is created on the first non-null data rather than in a constructor, so
        // generateRecyclerViewAdapter runs once while no adapter is set.
        if (getAdapter() == null) {
            mAdapter = generateRecyclerViewAdapter();
            setAdapter(mAdapter);
        }
        // AsyncListDiffer compares the new list with the shown one and then dispatches per-item
        // notifications.
        mAdapter.submitList(mDeviceInfoWrap.getParasList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptDeviceCategoryEvent(DeviceCategoryEvent event) {
        if (mDeviceInfoWrap == null) {
            return;
        }

        // Events for other categories are ignored, so several such views can listen on the same
        // bus.
        if (mDeviceInfoWrap.getCategoryType() != event.getCategoryType()) {
            return;
        }

        // This is a reference check: the object already shown is not resubmitted, but an equal yet
        // distinct object still triggers an update.
        if (mDeviceInfoWrap == event.getDeviceInfoWrap()) {
            return;
        }

        updateDatas(event.getDeviceInfoWrap());
    }

    @NonNull
    public abstract AbstractRVAdapter generateRecyclerViewAdapter();

}

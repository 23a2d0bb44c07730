/*
 * Wraps a required device info object; getCategoryType reads the category from that wrapper on
 * each call instead of storing its own copy.
 */
package com.zendalix.ac.event;

import android.support.annotation.NonNull;

import com.zendalix.ac.bean.DeviceInfoWrap;

/**
 * @Describe : 更新设备所属类型
 */
public class DeviceCategoryEvent {

    private DeviceInfoWrap deviceInfoWrap;

    public DeviceCategoryEvent(@NonNull DeviceInfoWrap deviceInfoWrap) {
        this.deviceInfoWrap = deviceInfoWrap;
    }

    public DeviceInfoWrap getDeviceInfoWrap() {
        return deviceInfoWrap;
    }

    public int getCategoryType() {
        return deviceInfoWrap.getCategoryType();
    }
}

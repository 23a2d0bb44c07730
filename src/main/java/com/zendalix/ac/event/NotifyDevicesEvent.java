/*
 * Carries a list of device-detail lists and returns the same reference it was given, with no copy
 * and no null check.
 */
package com.zendalix.ac.event;

import com.ralrarel.sdk.app.ag300.AG300Response;

import java.util.List;

public class NotifyDevicesEvent {
    private List<List<AG300Response.DeviceDetailInfo>> mDevices;

    public NotifyDevicesEvent(List<List<AG300Response.DeviceDetailInfo>> devices) {
        this.mDevices = devices;
    }

    public List<List<AG300Response.DeviceDetailInfo>> getDevices() {
        return mDevices;
    }
}

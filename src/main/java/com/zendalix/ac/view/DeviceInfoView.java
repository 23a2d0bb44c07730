/*
 * Callbacks for a device info screen. It shows wrapped device items and, given a clicked category
 * event with device details, opens either the vibration charts or the common charts screen.
 */
package com.zendalix.ac.view;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.bean.DeviceInfoWrap;
import com.zendalix.ac.event.DeviceCategoryClickEvent;

import java.util.List;

public interface DeviceInfoView extends BaseView {
    void updateDatas(List<DeviceInfoWrap> deviceInfoWraps);

    void startVibrChartsActivity(@NonNull DeviceCategoryClickEvent action, @NonNull AG300Response.DeviceDetailInfo deviceDetailInfo);

    void startCommonChartsActivity(@NonNull DeviceCategoryClickEvent action, @NonNull AG300Response.DeviceDetailInfo info);
}

/*
 * Callback for a screen that lists device detail items.
 */
package com.zendalix.ac.view;

import com.ralrarel.sdk.app.ag300.AG300Response;

import java.util.List;

public interface DeviceBInfoView extends BaseView {
    void updateDatas(List<AG300Response.DeviceDetailInfoItem> deviceDetailInfoItems);
}

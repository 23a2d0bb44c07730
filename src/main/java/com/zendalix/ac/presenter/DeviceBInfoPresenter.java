/*
 * Polls the PP side every 5 seconds for the device list with per-device info included, and shows
 * the info list of the single device handed over in the launching intent. onCreate reads that
 * device from the "Key_DeviceInfo" parcelable. onStart joins the event bus and builds a list query
 * from the device's address, type and index, run at a fixed rate from now. onStop leaves the bus
 * and cancels the task. Replies arrive as bus events on the main thread and are matched by
 * address, type and index before the view is updated.
 */
package com.zendalix.ac.presenter;

import android.content.Intent;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.TimerUtils;
import com.zendalix.ac.view.DeviceBInfoView;

import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备参数信息的定时获取与展示的presenter
 */
public class DeviceBInfoPresenter extends BasePresenter<DeviceBInfoView> {

    private AG300Response.DeviceDetailInfo mDeviceDetailInfo;

    private TimerTask mTimerTask = null;
    private AG300Command.PPQueryDeviceListCMD command;

    public DeviceBInfoPresenter(DeviceBInfoView view, Intent intent) {
        super(view, intent);
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before onStart, which reads its address, type and index with no null check.
        mDeviceDetailInfo = getParcelable("Key_DeviceInfo");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);

        // A non-null task means polling is already running, so a second onStart without onStop
        // does not schedule a second timer.
        if (null == mTimerTask) {
            final String address = mDeviceDetailInfo.address;
            command = new AG300Command.PPQueryDeviceListCMD(address);
            command.device_type = mDeviceDetailInfo.type;
            command.device_index = mDeviceDetailInfo.index;
            command.alarm_flag = 0;
            command.info_list = 1;
            mTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), command);
            // First run after 0 ms, then every 5000 ms.
            TimerUtils.scheduleAtFixedRate(mTimerTask, 0, 5000);
        }
    }

    @Override
    public void onStop() {
        EventBusPublisher.unregister(this);
        TimerUtils.cancel(mTimerTask);
        // Clearing the field lets the next onStart build a fresh command, and makes the reply
        // handler drop any reply that lands after stop.
        mTimerTask = null;
        super.onStop();
    }
/**
     * 接受PP端对定时请求的所有设备列表的应答,并展示当前设备的信息
     *
     * @param ack 应答值
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptPPQueryAllDeviceListACK(AG300Response.PPQueryAllDeviceListACK ack) {
        DeviceBInfoView view = getView();
        if (null != view && null != mTimerTask && null != ack.allDeviceList) {
            AG300Response.AllDeviceList allDeviceList = ack.allDeviceList;
            AG300Response.DeviceDetailInfo deviceItem = mDeviceDetailInfo;
            // The reply must come from this device's address and carry a non-empty list. Inside
            // it, the entry with the same type and index is the one shown.
            if (null != deviceItem && !CommonUtils.isEmpty(allDeviceList.device_list) && deviceItem.address.equals(ack.getAddress())) {
                for (AG300Response.DeviceDetailInfo deviceDetail : allDeviceList.device_list) {
                    if (deviceDetail.type == deviceItem.type && deviceDetail.index == deviceItem.index) {
                        view.updateDatas(deviceDetail.info_list);
                        // Only the first matching entry is shown.
                        break;
                    }
                }
            }
        }
    }
}

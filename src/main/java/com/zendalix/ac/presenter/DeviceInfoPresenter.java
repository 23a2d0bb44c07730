/*
 * Polls the PP side every 3 seconds for the parameters of one device, groups each reply into
 * categories and shows them. It also turns a click on a category into a chart screen. Replies are
 * handled on a background bus thread (ASYNC). There they are grouped by ParasUtils, and each group
 * is published as a DeviceCategoryEvent. The whole list then goes through mHandler to
 * handleMessage, which resets the timer task and updates the view. The device comes from the
 * "Key_DeviceInfo" parcelable read in onCreate. mTimerTask is non-null only between onStart and
 * onStop, and both handlers use it as the "still running" flag.
 */
package com.zendalix.ac.presenter;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.zendalix.ac.bean.DeviceInfoWrap;
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.event.DeviceCategoryClickEvent;
import com.zendalix.ac.event.DeviceCategoryEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.ParasUtils;
import com.zendalix.ac.utils.TimerUtils;
import com.zendalix.ac.view.DeviceInfoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 设备参数信息的定时获取、分组与展示的presenter
 * </p>
 */

public class DeviceInfoPresenter extends BasePresenter<DeviceInfoView> {

    private static final int MSG_UPDATE_DEVICE_INFOS = 999;

    private AG300Response.DeviceDetailInfo mDeviceDetailInfo;

    private TimerTask mTimerTask = null;


    private AG300Command.PPQueryDeviceParasCMD command;

    public DeviceInfoPresenter(DeviceInfoView view, Intent intent) {
        super(view, intent);
        // The handler backs sendMessage, whose messages come back through handleMessage(view,
        // msg).
        mHandler = new Handler(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDeviceDetailInfo = getParcelable("Key_DeviceInfo");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        // Skips scheduling when a task already exists, so repeated onStart calls keep a single
        // poller.
        if (null == mTimerTask) {
            final String address = mDeviceDetailInfo.address;
            command = new AG300Command.PPQueryDeviceParasCMD(address);
            command.device_type = mDeviceDetailInfo.type;
            command.device_index = mDeviceDetailInfo.index;
            mTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), command, 9 * 1000);
            // First query at once, then every 3000 ms.
            TimerUtils.scheduleAtFixedRate(mTimerTask, 0, 3000);
        }
    }

    @Override
    public void onStop() {
        EventBusPublisher.unregister(this);
        TimerUtils.cancel(mTimerTask);
        // Cleared so that handleMessage ignores updates still queued after stop, and so the next
        // onStart rebuilds the task.
        mTimerTask = null;
        super.onStop();
    }






    @Override
    protected void handleMessage(@NonNull DeviceInfoView view, @NonNull Message msg) {
        // Only updates while polling is active. A message sent just before onStop is dropped here.
        if (msg.what == MSG_UPDATE_DEVICE_INFOS && mTimerTask != null) {
            // Each accepted reply resets the running ProTimerTask through TimerUtils before the
            // view gets the list.
            TimerUtils.resetTimerTask((TimerUtils.ProTimerTask) mTimerTask);
            // msg.obj is the grouped list passed to sendMessage in the parameter reply handler.
            view.updateDatas((List<DeviceInfoWrap>) msg.obj);
        }
    }

    /**
     * 接受 PP 端对指定设备参数信息请求的应答
     *
     * @param deviceParasInfoACK 应答值
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAcceptPPQueryOneDeviceParasInfoACK(AG300Response.PPQueryOneDeviceParasInfoACK deviceParasInfoACK) {
        DeviceInfoView view = getView();
        if (null == view || null == deviceParasInfoACK.deviceParasInfo) {
            return;
        }
        AG300Response.OneDeviceParasInfo info = deviceParasInfoACK.deviceParasInfo;
        AG300Response.DeviceDetailInfo deviceItem = mDeviceDetailInfo;
        // A reply is taken only if its address, device_type and device_index all equal the device
        // this screen was opened for.
        if (null != deviceItem && deviceItem.address.equals(deviceParasInfoACK.getAddress())
                && deviceItem.type == info.device_type
                && deviceItem.index == info.device_index) {
            List<DeviceInfoWrap> updatedValue = ParasUtils.groupTheDeviceParasInfo(info);
            if (!CommonUtils.isEmpty(updatedValue)) {
                for (DeviceInfoWrap infoWrap : updatedValue) {
                    // One DeviceCategoryEvent per group, all published before the view update is
                    // queued.
                    EventBusPublisher.instance().publish(new DeviceCategoryEvent(infoWrap));
                }
            }
            // Sent even when grouping gave an empty list, so the view is still refreshed with
            // whatever came back.
            sendMessage(MSG_UPDATE_DEVICE_INFOS, updatedValue);
        }
    }




   /**
 * <p>
 * 处理参数分类的点击,按分类类型排序参数后跳转到对应的图表界面
 * </p>
 */

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAccpetDeviceCategoryClickEvent(DeviceCategoryClickEvent clickEvent) {
        DeviceInfoView view = getView();
        ArrayList<ParaIndex> paras = clickEvent.getClickedParaList();
        // Nothing happens without a view, a clicked parameter and a non-empty parameter list.
        if (null == view || null == clickEvent.getClickedPara() || CommonUtils.isEmpty(paras)) {
            return;
        }

        switch (clickEvent.getCategoryType()) {
            case Constants.NODE_TYPE_TEMPERATURE:
                ArrayList<ParaIndex> tempParas = clickEvent.getClickedParaList();
                List<String> tempNames = ParasUtils.OrderingParaNamesHoolder.TempNodeNamesList;
                // Sorts the parameters by each name's position in TempNodeNamesList. indexOf gives
                // -1 for a name not in the list, so such names sort ahead of listed ones. For
                // example, with order [A, B], the list [B, C, A] becomes [C, A, B].
                Collections.sort(tempParas, (o1, o2) -> Integer.compare(tempNames.indexOf(o1.getName()), tempNames.indexOf(o2.getName())));
                view.startCommonChartsActivity(clickEvent, mDeviceDetailInfo);
                break;
            case Constants.NODE_TYPE_PRESSURE:
                // Pressure parameters open the common charts screen in their existing order.
                view.startCommonChartsActivity(clickEvent, mDeviceDetailInfo);
                break;
            case Constants.NODE_TYPE_ELECTRICITY:

                ArrayList<ParaIndex> list = clickEvent.getClickedParaList();
                List<String> groups;
                if (clickEvent.getCategoryType() == Constants.NODE_TYPE_ELECTRICITY) {
                    int size = 0;
                    // drop the two freezing capacity parameters from the chart list
                    for (Iterator<ParaIndex> iterator = list.iterator(); iterator.hasNext(); ) {
                        ParaIndex index = iterator.next();
                        if (index.getName().equals("Left Machine Freezing Capacity") || index.getName().equals("Right Machine Freezing Capacity")) {
                            size++;
                            iterator.remove();
                            if (size == 2) {
                                break;
                            }
                        }
                    }
                    groups = ParasUtils.OrderingParaNamesHoolder.ElecNodeNamesList;
                } else {
                    groups = ParasUtils.OrderingParaNamesHoolder.TempNodeNamesList;
                }
                // Same indexOf ordering as for temperature, here against the chosen name list.
                // Unknown names get -1 and go first.
                Collections.sort(list, (o1, o2) -> Integer.compare(groups.indexOf(o1.getName()), groups.indexOf(o2.getName())));
                view.startCommonChartsActivity(clickEvent, mDeviceDetailInfo);
                break;
            case Constants.NODE_TYPE_VIBRATION:
                // Vibration opens its own chart screen, with no filtering or sorting.
                view.startVibrChartsActivity(clickEvent, mDeviceDetailInfo);
                break;
            default:
                // Any other category type is ignored.
                break;
        }
    }




}

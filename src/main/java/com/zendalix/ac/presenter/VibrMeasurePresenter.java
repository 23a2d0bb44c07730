/*
 * Polls the control table of one device, taken from the intent, every 6 seconds while the page is
 * started. Replies for that same device are turned into ControlTable rows for its "action"
 * controls and posted to the view. A StartVibrMeasureEvent sends a control command with value "1"
 * and pauses the polling for 5 seconds.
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
import com.zendalix.ac.bean.ControlTable;
import com.zendalix.ac.event.StartVibrMeasureEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.TimerUtils;
import com.zendalix.ac.view.VibrMeasureView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 数据查询
 * @fileName VibrMeasurePresenter.java
 * @packgename com.zendalix.ac.presenter
 */
public class VibrMeasurePresenter extends BasePresenter<VibrMeasureView> {

    private static final int MSG_CONTROL_TABLES = 999;
    private static final int MSG_DELAY_START_QUERY_CONTROL_TABLES = 1000;
    /**
     * Set in onCreate from "Key_DeviceInfo". startQueryControlTableTask dereferences it, so it
     * must be non-null before onStart.
     */
    private AG300Response.DeviceDetailInfo mDeviceDetailInfo;
    private TimerTask mTimerTask;
    /**
     * A new command is built each time polling starts.
     */
    private AG300Command.PPQueryControlTableCMD command;

    public VibrMeasurePresenter(VibrMeasureView view, Intent intent) {
        super(view, intent);
        mHandler = new Handler(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptStartVibrMeasureEvent(StartVibrMeasureEvent event) {
        // The pause comes before the command is sent. While paused, mTimerTask is null, so table
        // messages are dropped by handleMessage.
        delayStartQueryControllTableTask();
        ControlTable control = event.getControlTable();
        String address = control.getAddress();
        AG300Command.PPProcessAPPControlCMD controlCMD = new AG300Command.PPProcessAPPControlCMD(address);
        controlCMD.device_type = control.getDevice_type();
        controlCMD.device_index = control.getDevice_index();
        controlCMD.control_index = control.getControl_index();
        controlCMD.control_value = "1";
        MultiNetManager.instance().sendCommand(controlCMD);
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
        startQueryControlTableTask();
    }

    @Override
    public void onStop() {
        EventBusPublisher.unregister(this);
        stopQueryControllTableTask();
        super.onStop();
    }

    private void startQueryControlTableTask() {
        // Already running: a second start does not schedule a second task.
        if (mTimerTask != null) {
            return;
        }
        String address = mDeviceDetailInfo.address;
        command = new AG300Command.PPQueryControlTableCMD(address);
        command.device_type = mDeviceDetailInfo.type;
        command.device_index = mDeviceDetailInfo.index;
        mTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), command);
        // The first query is immediate, then every 6000 ms.
        TimerUtils.scheduleAtFixedRate(mTimerTask,
                0, TimeUnit.SECONDS.toMillis(6));
    }

    /**
     * 停止定时查询任务，并在延迟后重新启动。
     */
    private void delayStartQueryControllTableTask() {
        if (mHandler != null) {
            stopQueryControllTableTask();
            mHandler.removeMessages(MSG_DELAY_START_QUERY_CONTROL_TABLES);
            mHandler.sendEmptyMessageDelayed(MSG_DELAY_START_QUERY_CONTROL_TABLES,
                    TimeUnit.SECONDS.toMillis(5));
        }
    }

    /**
     * Also removes any pending restart, so a restart queued before onStop cannot resume polling
     * afterwards.
     */
    private void stopQueryControllTableTask() {
        TimerUtils.cancel(mTimerTask);
        mTimerTask = null;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DELAY_START_QUERY_CONTROL_TABLES);
        }
    }

    @Override
    protected void handleMessage(@NonNull VibrMeasureView vibrMeasureView,
                                 @NonNull Message msg) {
        if (msg.what == MSG_CONTROL_TABLES) {
            // Rows arriving while polling is stopped or paused are discarded.
            if (mTimerTask == null) {
                return;
            }
            vibrMeasureView.updateDatas((List<ControlTable>) msg.obj);
        } else if (msg.what == MSG_DELAY_START_QUERY_CONTROL_TABLES) {
            startQueryControlTableTask();
        }
    }

    /**
     * ASYNC runs this off the main thread. mDeviceDetailInfo is read once into a local so that all
     * checks use the same value.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAccepptPPQueryControlTableACK(AG300Response.PPQueryControlTableACK event) {
        if (getView() == null) {
            return;
        }
        AG300Response.QueryControlTableInfo table = event.controlTableInfo;
        if ( table == null ) {
            return;
        }
        List<ControlTable> dataSet = null;
        AG300Response.DeviceDetailInfo detailInfo = mDeviceDetailInfo;
        // Only replies whose address, device index and device type all match the page's device are
        // used. Other replies are ignored without a message.
        if (detailInfo != null
                && detailInfo.address.equals(event.getAddress())
                && table.device_index == detailInfo.index
                && table.device_type == detailInfo.type) {
            // A matching reply with an empty control list still sends a null data set to the view.
            if (!CommonUtils.isEmpty(table.control_list)) {
                String address = event.getAddress();
                dataSet = new ArrayList<>(table.control_list.size());
                for (AG300Response.ControlTableInfoItem item : table.control_list) {
                    // Only "action" controls are kept, and each entry of their para_list becomes
                    // one row. For example, an action item with 2 entries and an item of another
                    // type with 3 entries give 2 rows.
                    if (item.control_type == null ||
                            !item.control_type.equals("action")) {
                        continue;
                    }
                    for (AG300Response.ControlInfoItem inner : item.para_list) {
                        ControlTable control = new ControlTable(address,
                                table.device_type, table.device_index,
                                item.control_index, item.control_type, inner.para_name,
                                inner.para_value, inner.para_unit,
                                inner.para_info, inner.para_note, inner.para_status,
                                inner.para_enable, inner.switch_type, null);
                        dataSet.add(control);
                    }
                }
            }
            // The rows reach the view through handleMessage, which drops them if polling stopped
            // in the meantime.
            sendMessage(MSG_CONTROL_TABLES, dataSet);
        }
    }
}

/*
 * Shows the monitoring home page by polling the device list of every stored account every 5
 * seconds while the page is started. It receives the aggregated device lists as a sticky event,
 * sorts each device's node counts into five chart buckets and posts both results to the view
 * through the handler. mTimerTask doubles as the started flag, so handleMessage and the event
 * handler discard results once onStop has cleared it. A double press of back within 3 seconds
 * exits the app.
 */
package com.zendalix.ac.presenter;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.github.mikephil.charting.data.BarEntry;
import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.zendalix.ac.R;
import com.zendalix.ac.app.App;
import com.zendalix.ac.bean.ChartDataSet;
import com.zendalix.ac.bean.DevicesWrap;
import com.zendalix.ac.event.NotifyDevicesEvent;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.TimerUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.MainView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 主页中，监控主页页面
 * @fileName MainPresenter.java
 * @packgename com.zendalix.ac.presenter
 */
public class MainPresenter extends BasePresenter<MainView> {

    /**
     * Handler message codes: the device list, the five-bucket chart and the reset of the
     * back-press counter.
     */
    private static final int MSG_DEVICE_LIST = 1000;
    private static final int MSG_DEVICE_NODES = 1001;
    private static final int MSG_NOTIFY_EXIT_APP = 10000;

    private TimerTask mTimerTask;
    /**
     * The -1 starting values make the first tally count as a change, even one with every bucket at
     * zero, so the chart is drawn at least once.
     */
    private int mTempNodes = -1;
    private int mVibrNodes = -1;
    private int mElecNodes = -1;
    private int mPressNodes = -1;
    private int mOtherNodes = -1;

    public MainPresenter(MainView mainView, Intent intent) {
        super(mainView, intent);
        mTimerTask = null;
        mHandler = new Handler(this);
    }

    /**
     * Reset to 0 by the MSG_NOTIFY_EXIT_APP message 3 seconds after the first press.
     */
    private int mBackPressedCount = 0;

    /**
     * The first press shows a toast, sets the count to 1 and schedules the reset. A second press
     * before the reset arrives exits. A press after the reset starts over with the toast.
     */
    public void backPressedProcessExitApp() {
        if (mBackPressedCount >= 1) {
            App.fakeExitApplication();
        } else {
            UIUtils.toast(R.string.main_back_exit_app);
            mBackPressedCount++;
            // handleMessage lets this code through even when mTimerTask is null, so the counter is
            // still reset after the page stops.
            sendEmptyMessageDelay(MSG_NOTIFY_EXIT_APP, 3000L);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String registerInfo = getString("Key_Extra");
        // The register service starts only when the launching intent carried a non-empty
        // "Key_Extra" string.
        if (!TextUtils.isEmpty(registerInfo)) {
            getView().startRegisterService();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no accounts there is no polling and no event registration. mTimerTask stays null,
        // so handleMessage ignores device messages.
        if (CommonUtils.isEmpty(AccountUtils.getAccounts())) {
            return;
        }
        // The task reads AccountUtils.getAccounts again on each run, so accounts added or removed
        // while polling are picked up on the next tick.
        mTimerTask = new TimerUtils.ProTimerTask(() -> {
            for (SimpleAccount account : AccountUtils.getAccounts()) {
                sendRequest(account);
            }
        });
        // The first run is immediate (delay 0), then every 5000 ms.
        TimerUtils.scheduleAtFixedRate(mTimerTask, 0L, 5000L);
        // The subscriber is sticky, so registering also delivers the last posted
        // NotifyDevicesEvent at once.
        EventBusPublisher.register(this);
    }

    @Override
    public void onStop() {
        EventBusPublisher.unregister(this);
        TimerUtils.cancel(mTimerTask);
        // Clearing the field after cancelling marks the page as stopped. Device messages and events
        // that arrive late are then ignored by the mTimerTask checks.
        mTimerTask = null;
        super.onStop();
    }

    /**
     * Sends a device-list query for one account with fixed query fields. Nothing here waits for a
     * reply.
     */
    private void sendRequest(SimpleAccount account) {
        AG300Command.PPQueryDeviceListCMD cmd = null;
        String address = account.getAddress();
        cmd = new AG300Command.PPQueryDeviceListCMD(address);
        cmd.device_type = 0;
        cmd.device_index = -1;
        cmd.alarm_flag = 0;
        cmd.info_list = 0;
        MultiNetManager.instance().sendCommand(cmd);
    }

    @Override
    protected void handleMessage(@NonNull MainView mainView, @NonNull Message msg) {
        // Once stopped, only the back-press reset is still handled.
        if (mTimerTask == null && msg.what != MSG_NOTIFY_EXIT_APP) {
            return;
        }
        if (msg.what == MSG_DEVICE_LIST) {
            mainView.updateDatas((DevicesWrap) msg.obj);
        } else if (msg.what == MSG_DEVICE_NODES) {
            mainView.updateBarChart((ChartDataSet) msg.obj);
        } else if (msg.what == MSG_NOTIFY_EXIT_APP) {
            mBackPressedCount = 0;
        }
    }

    /**
     * ASYNC runs the tallying on a background thread, so two events can be processed at the same
     * time.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC, sticky = true)
    public void onAcceptNotifyDevicesEvent(NotifyDevicesEvent event) {
        // Removing the sticky event stops the same data from being delivered again at the next
        // registration.
        EventBusPublisher.removeStickyEvent(event);
        if (getView() == null) {
            return;
        }
        if (mTimerTask == null) {
            return;
        }
        // list stays null when no device lists arrive, so the view then receives a null list with
        // a total of 0.
        List<AG300Response.DeviceDetailInfo> list = null;
        int tempNodes = 0;
        int vibrNodes = 0;
        int elecNodes = 0;
        int pressNodes = 0;
        int otherNodes = 0;
        int totalNodes = 0;
        List<List<AG300Response.DeviceDetailInfo>> devices = event.getDevices();
        if (!CommonUtils.isEmpty(devices)) {
            for (List<AG300Response.DeviceDetailInfo> accountList : devices) {
                if (list == null) {
                    list = new ArrayList<>();
                }

                for (AG300Response.DeviceDetailInfo device : accountList) {
                    // A device without count items adds nothing to the tallies, but it is still
                    // included in the list by the addAll below.
                    if (CommonUtils.isEmpty(device.count_list)) {
                        continue;
                    }
                    // Each item adds its count to the total and to exactly one bucket. For
                    // example, items temperature 3, voltage 2, rpm 1, pressure 4 and an unlisted
                    // type 5 give temp 3, elec 3, press 4, other 5 and total 15.
                    for (AG300Response.DeviceNodesCountItem item : device.count_list) {
                        totalNodes += item.para_count;
                        switch (item.para_type) {
                            case Constants.NODE_TYPE_TEMPERATURE:
                                tempNodes += item.para_count;
                                break;
                            case Constants.NODE_TYPE_VIBRATION:
                                vibrNodes += item.para_count;
                                break;
                            // Voltage, current, factor, power, rpm and tm all feed the electricity
                            // bucket.
                            case Constants.NODE_TYPE_VOLTAGE:
                            case Constants.NODE_TYPE_CURRENT:
                            case Constants.NODE_TYPE_FACTOR:
                            case Constants.NODE_TYPE_POWER:
                                elecNodes += item.para_count;
                                break;
                            case Constants.NODE_TYPE_RPM:
                            case Constants.NODE_TYPE_TM:
                                elecNodes += item.para_count;
                                break;
                            case Constants.NODE_TYPE_PRESSURE:
                                pressNodes += item.para_count;
                                break;
                            default:
                                otherNodes += item.para_count;
                        }
                    }
                }
                list.addAll(accountList);
            }
        }

        // The chart message is sent only when a bucket changed. The device list below is sent on
        // every event.
        updateBarChart(tempNodes, vibrNodes, elecNodes, pressNodes, otherNodes);
        sendMessage(MSG_DEVICE_LIST, new DevicesWrap(list, totalNodes));
    }

    /**
     * 只有5个柱形图的节点数发生变化时才会更新图表，service会频繁返回通知数据，为了优化体验
     * 当节点数没有变化的时候就不发送消息通知UI更新
     */
    private synchronized boolean shouldUpdateBarChart(int tempNodes, int vibrNodes, int elecNodes,
                                                      int pressNodes, int otherNodes) {
        // The method is synchronized so that concurrent ASYNC events compare and store the five
        // counts as one step.
        if (mTempNodes == tempNodes && mVibrNodes == vibrNodes && mElecNodes == elecNodes
                && mPressNodes == pressNodes && mOtherNodes == otherNodes) {
            return false;
        }
        mTempNodes = tempNodes;
        mVibrNodes = vibrNodes;
        mElecNodes = elecNodes;
        mPressNodes = pressNodes;
        mOtherNodes = otherNodes;
        return true;
    }

    private void updateBarChart(int tempNodes, int vibrNodes, int elecNodes, int pressNodes, int otherNodes) {
        if (!shouldUpdateBarChart(tempNodes, vibrNodes, elecNodes, pressNodes, otherNodes)) {
            return;
        }
        // Bar x positions 0 to 4 match the order of the labels added below.
        ChartDataSet<BarEntry> chartDataSet = new ChartDataSet<>();
        List<BarEntry> barEntryList = new ArrayList<>(5);
        barEntryList.add(new BarEntry(0, tempNodes));
        barEntryList.add(new BarEntry(1, vibrNodes));
        barEntryList.add(new BarEntry(2, elecNodes));
        barEntryList.add(new BarEntry(3, pressNodes));
        barEntryList.add(new BarEntry(4, otherNodes));

        List<String> xLabels = new ArrayList<>(5);
        xLabels.add(UIUtils.getString(R.string.node_name_temperature));
        xLabels.add(UIUtils.getString(R.string.node_name_vibration));
        xLabels.add(UIUtils.getString(R.string.main_node_name_electricity));
        xLabels.add(UIUtils.getString(R.string.node_name_pressure));
        xLabels.add(UIUtils.getString(R.string.main_node_name_other));

        // max starts at 1, so an all-zero chart still gets a 0 to 1 axis. Counts 0, 3, 7, 0, 2
        // give max 7.
        float max = 1f;
        for (BarEntry entry : barEntryList) {
            max = entry.getY() > max ? entry.getY() : max;
        }

        chartDataSet.addSeriesVal(barEntryList)
                .addSeriesColor(-1);
        chartDataSet.setXAxisLabels(xLabels)
                .setMin(0f)
                .setMax(max);
        // Hands the chart to the handler, where handleMessage passes it to the view.
        sendMessage(MSG_DEVICE_NODES, chartDataSet);
    }
}

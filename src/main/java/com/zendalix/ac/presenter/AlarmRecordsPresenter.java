/*
 * Shows alarm history and service contacts for one device taken from the intent extras. While
 * started, two timer tasks poll the device through MultiNetManager, history every 8 s and contacts
 * every 10 s, and the replies arrive as event-bus ACKs. Each ACK is applied only if its polling
 * task is running and its address, type and index match the current device. Contacts are split
 * into maintenance staff and contacts, and startContactsActivity uses those lists to choose a
 * toast, a direct call or a list screen; onNewIntent switches device by restarting both polls.
 */
package com.zendalix.ac.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Command.PPQueryAlarmHistoryCMD;
import com.ralrarel.sdk.app.ag300.AG300Command.PPQueryFAEContactInfoCMD;
import com.ralrarel.sdk.app.ag300.AG300Response.AlarmHistoryInfo;
import com.ralrarel.sdk.app.ag300.AG300Response.DeviceDetailInfo;
import com.ralrarel.sdk.app.ag300.AG300Response.FAEContactInfoItem;
import com.ralrarel.sdk.app.ag300.AG300Response.FAEContactInfos;
import com.ralrarel.sdk.app.ag300.AG300Response.PPQueryAlarmHistoryInfoACK;
import com.ralrarel.sdk.app.ag300.AG300Response.PPQueryFAEContactInfoACK;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.R;
import com.zendalix.ac.event.AlarmNotifyDismissEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.TimerUtils;
import com.zendalix.ac.view.AlarmRecordsView;
import com.obbefen.compat.permissionutil.PermissionInterface;

import java.util.ArrayList;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmRecordsPresenter extends BasePresenter<AlarmRecordsView> {

    /**
     * Target of every query and the filter for incoming ACKs; replaced from the extras in onCreate
     * and onNewIntent.
     */
    private DeviceDetailInfo mDeviceDetailInfo;
    // 报警记录轮询Timer
    private TimerTask mAlarmHistoryTimerTask;
    /**
     * Both lists are filled by the contact ACK handler, from entries with type 2 (maintenance) and
     * type 1 (contact), and both are set to null together when a reply has no entries.
     */
    private ArrayList<FAEContactInfoItem> mMainTainInfoList;
    private ArrayList<FAEContactInfoItem> mContactInfoList;
    private static final int PERMISSION_REQUESTCODE = 1000;

    /**
     * Each command is built from mDeviceDetailInfo when its task is created, so a task keeps
     * querying the device that was current then until it is stopped and recreated.
     */
    private PPQueryFAEContactInfoCMD mContactsCommand;
    private PPQueryAlarmHistoryCMD mAlarmHistoryCommand;

    // 联系人/维护人员信息轮询Timer
    private TimerTask mContactTimerTask;

    public AlarmRecordsPresenter(AlarmRecordsView view, Intent intent) {
        super(view, intent);
    }

    /**
     * Chooses by list size: an empty list shows a toast, exactly one entry goes straight to a call
     * after the CALL_PHONE permission check, and two or more open the contact list screen titled
     * by resId. For example, type 1 with three contacts opens the list titled contact_btn_text,
     * and type 2 with one entry calls that entry.
     */
    public void startContactsActivity(int type) {
        AlarmRecordsView view = getView();
        if (view != null) {
            ArrayList<FAEContactInfoItem> contactInfos = null;
            // resId defaults to the maintenance title and only type 1 switches it; a type other
            // than 1 or 2 leaves contactInfos null.
            int resId = R.string.maintance_btn_text;

            // 2: 维护人员, 1: 联系人
            if (type == 2) {
                contactInfos = mMainTainInfoList;
            } else if (type == 1) {
                contactInfos = mContactInfoList;
                resId = R.string.contact_btn_text;
            }

            if (CommonUtils.isEmpty(contactInfos)) {
                view.showNoContactInfoToast();
            } else if (contactInfos.size() == 1) {
                FAEContactInfoItem itemInfo = contactInfos.get(0);
                startSystemCallPermissCheck(view, itemInfo);
            } else {
                view.startContactActivity(contactInfos, resId);
            }
        }
    }

    /**
     * The call starts only in the success callback; when permission is refused nothing happens.
     */
    private void startSystemCallPermissCheck(@NonNull final AlarmRecordsView alarmRecordsView,
                                             @NonNull final FAEContactInfoItem contactInfo) {
        alarmRecordsView.requestPermission(new PermissionInterface() {
            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.CALL_PHONE};
            }

            @Override
            public int getPermissionsRequestCode() {
                return PERMISSION_REQUESTCODE;
            }

            @SuppressLint("MissingPermission")
            @Override
            public void requestPermissionsSuccess() {
                alarmRecordsView.startSystemCallActivity(contactInfo);
            }

            @Override
            public void requestPermissionsFail() {

            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read here so that the device is set before onStart builds the first commands from it.
        mDeviceDetailInfo = getParcelable("Key_DeviceInfo");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        startAlarmRecordTimerTask();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // super.onNewIntent has already replaced the extras, so this reads the newly selected
        // device.
        mDeviceDetailInfo = getParcelable("Key_DeviceInfo");
        // 切换设备重刷新数据
        stopQueryAlarmHistoryInfoTask();
        stopQueryFAEContaccInfoTask();
        getView().showLoadingView();
        startAlarmRecordTimerTask();
    }

    @Override
    public void onStop() {
        EventBusPublisher.unregister(this);
        stopQueryAlarmHistoryInfoTask();
        stopQueryFAEContaccInfoTask();
        super.onStop();
    }

    /**
     * 启动报警历史记录及联系人/维护人员信息轮询任务
     */
    private void startAlarmRecordTimerTask() {
        startQueryAlarmHistoryInfoTask();
        startQueryFAEContactInfoTask();
    }

    /**
     * 获取报警历史记录轮询任务
     */
    private void startQueryAlarmHistoryInfoTask() {
        // The null check keeps a second schedule from being added if start runs again; stopping
        // clears the field, so the next start builds a fresh command for the current device.
        if (null == mAlarmHistoryTimerTask) {
            mAlarmHistoryCommand = createQueryAlarmHistoryCommand();
            mAlarmHistoryTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(),
                    mAlarmHistoryCommand);
            // A delay of 0 sends the first query at once, then one every 8000 ms.
            TimerUtils.scheduleAtFixedRate(mAlarmHistoryTimerTask, 0, 8000);
        }
    }

    @NonNull
    private PPQueryAlarmHistoryCMD createQueryAlarmHistoryCommand() {
        PPQueryAlarmHistoryCMD historyCMD = new PPQueryAlarmHistoryCMD(mDeviceDetailInfo.address);
        historyCMD.device_type = mDeviceDetailInfo.type;
        historyCMD.device_index = mDeviceDetailInfo.index;
        historyCMD.alarm_type = -1;
        return historyCMD;
    }

    /**
     * 停止获取报警历史记录轮询任务
     */
    private void stopQueryAlarmHistoryInfoTask() {
        TimerUtils.cancel(mAlarmHistoryTimerTask);
        mAlarmHistoryTimerTask = null;
    }

    /**
     * 获取联系人/维护人员信息轮询任务
     */
    private void startQueryFAEContactInfoTask() {
        if (null == mContactTimerTask) {
            mContactsCommand = new PPQueryFAEContactInfoCMD(mDeviceDetailInfo.address);
            mContactsCommand.device_type = mDeviceDetailInfo.type;
            mContactsCommand.device_index = mDeviceDetailInfo.index;
            mContactTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(),
                    mContactsCommand);
            // The first query goes out at once, then one every 10000 ms.
            TimerUtils.scheduleAtFixedRate(mContactTimerTask, 0, 10000);
        }
    }

    /**
     * 停止获取联系人/维护人员信息轮询任务
     */
    private void stopQueryFAEContaccInfoTask() {
        TimerUtils.cancel(mContactTimerTask);
        mContactTimerTask = null;
    }

    /**
     * Sends a one-off history query outside the timer; its ACK passes through the same filter, so
     * the result is shown only while the history task is running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptAlarmNotifyDismissEvent(AlarmNotifyDismissEvent event) {
        AlarmRecordsView view = getView();
        if (view != null) {
            // 收到报警消除的情况
            // 显示加载试图，并且重新请求请求历史报警信息
            view.showLoadingView();
            MultiNetManager.instance().sendCommand(createQueryAlarmHistoryCommand());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    @SuppressWarnings("unused")
    public void onAcceptPPQueryAlarmHistoryInfoACK(PPQueryAlarmHistoryInfoACK ack) {
        AlarmRecordsView view = getView();
        // Requiring the running task drops replies that arrive after onStop has cancelled polling.
        if (view != null && mAlarmHistoryTimerTask != null) {
            AlarmHistoryInfo historyInfo = ack.allAlarmHistoryInfo;
            if (historyInfo != null) {
                DeviceDetailInfo deviceDetailInfo = mDeviceDetailInfo;
                // The address, type and index check discards replies for another device, such as
                // late answers to polls made before onNewIntent switched devices.
                if (deviceDetailInfo != null && deviceDetailInfo.address.equals(ack.getAddress())
                        && historyInfo.device_type == deviceDetailInfo.type
                        && historyInfo.device_index == deviceDetailInfo.index) {
                    view.updateDatas(historyInfo.alarm_history);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    @SuppressWarnings("unused")
    public void onAcceptPPQueryFAEContactInfoACK(PPQueryFAEContactInfoACK ack) {
        AlarmRecordsView view = getView();
        if (view != null && mContactTimerTask != null) {
            FAEContactInfos contactInfos = ack.contactInfos;
            if (contactInfos != null) {
                DeviceDetailInfo deviceDetailInfo = mDeviceDetailInfo;
                if (deviceDetailInfo != null && deviceDetailInfo.address.equals(ack.getAddress())
                        && contactInfos.device_type == deviceDetailInfo.type
                        && contactInfos.device_index == deviceDetailInfo.index) {
                    ArrayList<FAEContactInfoItem> allContacts = contactInfos.contact_info;
                    if (!CommonUtils.isEmpty(allContacts)) {
                        // The lists are created lazily with the reply's size as capacity, then
                        // cleared and refilled, so they reflect only the latest reply; entries of
                        // any type other than 1 or 2 are dropped.
                        if (mMainTainInfoList == null) {
                            mMainTainInfoList = new ArrayList<>(allContacts.size());
                        }
                        if (mContactInfoList == null) {
                            mContactInfoList = new ArrayList<>(allContacts.size());
                        }
                        mMainTainInfoList.clear();
                        mContactInfoList.clear();
                        for (FAEContactInfoItem contactInfoItem : allContacts) {
                            if (contactInfoItem.type == 2) {
                                mMainTainInfoList.add(contactInfoItem);
                            } else if (contactInfoItem.type == 1) {
                                mContactInfoList.add(contactInfoItem);
                            }
                        }
                    } else {
                        // With no entries, both lists become null, so contacts from earlier
                        // replies are no longer offered.
                        mMainTainInfoList = mContactInfoList = null;
                    }
                }
            }
        }
    }
}

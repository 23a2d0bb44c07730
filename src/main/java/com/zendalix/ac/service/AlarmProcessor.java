/*
 * Keeps alarm push settings in step with the gateway and turns reported alarms into system
 * notifications. After a successful login it queries the alarm push status for that account. Both
 * the query and the set acknowledgements are copied into a Setting saved under the reporting
 * address. An alarm report becomes a notification only while the app is in the background and the
 * saved setting enables that node type; in the foreground it is republished as a sticky dialog
 * event instead. Notification ids are kept in mAlarmNotifies so cancelNotifications can remove
 * them when one is tapped or the service stops.
 */
package com.zendalix.ac.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.LogUtil;
import com.zendalix.ac.R;
import com.zendalix.ac.app.App;
import com.zendalix.ac.bean.Setting;
import com.zendalix.ac.event.AlarmNotificationClickEvent;
import com.zendalix.ac.event.AlarmNotifyDialogEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.DataNames;
import com.zendalix.ac.utils.SettingsUtils;
import com.zendalix.ac.utils.UIUtils;
import com.obbefen.compat.notificationutil.NotificationCompatBuilder;

public class AlarmProcessor
{
    /**
     * Channel id under which alarm notifications are posted, paired below with the sync channel
     * name string.
     */
    private static final String EGW_TIME_ALARM_CHANNELID = "2";
    private static final String TAG = "AlarmProcessor";
    private NotificationManager mNotificationManager;
    /**
     * Maps each notification id to the notification posted with it. showAlarmNotification fills it
     * and cancelNotifications empties it; 20 is only an initial capacity.
     */
    private ArrayMap<Integer, Notification> mAlarmNotifies;

    public AlarmProcessor()
    {
        mNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mAlarmNotifies = new ArrayMap<>(20);
    }
    /**
     * 登录成功后，发送底层通用的查询告警是否推送的指令，用于和本地保存的参数同步
     * @param event
     */
    public void process(AlwaysRegisterResultEvent event)
    {
        // Any other login result sends nothing.
        if (event.getEvent() == RegisterResultEvent.RegisterType.RegisterSuccess)
        {
            String address = event.getAccount().getAddress();
            AG300Command.PPQueryAlarmNotifyStatusCMD ppQueryAlarmNotifyStatusCMD = new AG300Command.PPQueryAlarmNotifyStatusCMD(address);
            MultiNetManager.instance().sendCommand(ppQueryAlarmNotifyStatusCMD);
        }
    }
    /**
     * 查询底层告警推送同步结果，并更新本地相关参数
     * @param ppQueryAlarmNotifyStatusACK
     */
    public void process(AG300Response.PPQueryAlarmNotifyStatusACK ppQueryAlarmNotifyStatusACK)
    {
        // An ACK without status info leaves the saved setting unchanged.
        if(null != ppQueryAlarmNotifyStatusACK.alarmNotifyStatusInfo)
        {
            // The ACK's own address is passed in, so the setting is stored under the gateway
            // account that answered.
            Setting setting = SettingsUtils.copyAlarmNotifyStatusInfo(ppQueryAlarmNotifyStatusACK.alarmNotifyStatusInfo, ppQueryAlarmNotifyStatusACK.getAddress());
            SettingsUtils.saveSetting(setting.getAddress(), setting);
        }
    }
    /**
     * 设置底层告警推送结果，并保存到本地
     * @param ppSetAlarmNotifyStatusACK
     */
    public void process(AG300Response.PPSetAlarmNotifyStatusACK ppSetAlarmNotifyStatusACK)
    {
        if(null != ppSetAlarmNotifyStatusACK.setAlarmNotifyStatusInfo)
        {
            // Uses the same conversion as the query ACK, so a set acknowledgement overwrites the
            // saved setting for that address.
            Setting setting = SettingsUtils.copyAlarmNotifyStatusInfo(ppSetAlarmNotifyStatusACK.setAlarmNotifyStatusInfo, ppSetAlarmNotifyStatusACK.getAddress());
            SettingsUtils.saveSetting(setting.getAddress(), setting);
        }
    }
    /**
     * 处理底层发送来的告警推送事件结果
     * @param ppEventReportAlarmInfoACK
     */
    public void process(AG300Response.PPEventReportAlarmInfoACK ppEventReportAlarmInfoACK)
    {
        // In the background, a notification is shown if the saved setting allows it. In the
        // foreground, a sticky dialog event is published with no setting check here.
        if(CommonUtils.isAppInBackground())//推送消息，MainActivity后台的时候推送通知显示,前台时弹框显示
        {
            AG300Response.AlarmEventInfo alarmEventInfo = ppEventReportAlarmInfoACK.alarmEventInfo;
            Setting setting = SettingsUtils.readSetting(ppEventReportAlarmInfoACK.getAddress());
            // If no setting is saved for the address, for instance before any status query has
            // been answered, no notification is shown.
            if (null != setting && null != alarmEventInfo)
            {
                String alarmName = alarmEventInfo.name;
                boolean notify = false;
                // The node type picks both the switch that gates the notification and the display
                // name. Vibration and kurtosis nodes share the vibration switch and keep the raw
                // name; PLC nodes use the PLC switch and a name looked up through DataNames.
                switch (alarmEventInfo.node_type) {
                    case Constants.NODE_TYPE_VIBRATION:
                    case Constants.NODE_TYPE_KURTOSIS: {
                        notify = setting.isVibrNotify();
                        alarmName = alarmEventInfo.name;
                        break;
                    }
                    case Constants.NODE_TYPE_PLC: {
                        notify = setting.isPLCNotify();
                        alarmName = DataNames.getDataName(alarmEventInfo.name);
                        break;
                    }
                    default: {
                        // An unknown node type is logged and dropped without a notification.
                        LogUtil.e(TAG, "process AG300Response.PPEventReportAlarmInfoACK, unknown NodeType = ", alarmEventInfo.node_type);
                        return;
                    }
                }

                //app主界面显示的时候，消息推送和告警弹框通知只能二选一显示
                if(notify)
                {
                    // 告警通知点击事件
                    Intent intent = new Intent("Alarm_Notification_Click_Action");
                    // Limiting the broadcast to this package means the tap reaches only this app's
                    // receivers, such as the one ResidentService registers for this action.
                    intent.setPackage(App.getContext().getPackageName());
                    // The device details travel as a Parcelable extra, which
                    // AlarmNotificationReceiver copies onto the AlarmRecordsActivity intent.
                    intent.putExtra("Key_DeviceInfo", convertToDeviceInfo(alarmEventInfo));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Statuses 2 and 4 use the early-warning ticker text, and 1, 3, 5 and 6 use
                    // the warning text, all with the same device and alarm message. Any other
                    // status shows nothing.
                    switch (alarmEventInfo.alarm_status) {
                        case 2: {
                            showAlarmNotification(
                                    ppEventReportAlarmInfoACK.getAddress(),
                                    UIUtils.getString(R.string.alarm_notify_early_warning_txt),
                                    UIUtils.getString(R.string.alarm_notify_alarm_msg, alarmEventInfo.device_name, alarmName),
                                    intent);
                            break;
                        }
                        case 4: {
                            showAlarmNotification(
                                    ppEventReportAlarmInfoACK.getAddress(),
                                    UIUtils.getString(R.string.alarm_notify_early_warning_txt),
                                    UIUtils.getString(R.string.alarm_notify_alarm_msg, alarmEventInfo.device_name, alarmName),
                                    intent);
                            break;
                        }
                        case 1:
                        case 3:
                        case 5:
                        case 6:
                        {
                            showAlarmNotification(
                                    ppEventReportAlarmInfoACK.getAddress(),
                                    UIUtils.getString(R.string.alarm_notify_warning_txt),
                                    UIUtils.getString(R.string.alarm_notify_alarm_msg,alarmEventInfo.device_name,alarmName),
                                    intent);
                            break;
                        }
                        default:break;
                    }
                }
            }
        }else {
            // Published sticky, so a subscriber that registers after this report still receives
            // the latest one.
            EventBusPublisher.instance().publishSticky(new AlarmNotifyDialogEvent(ppEventReportAlarmInfoACK));
        }
    }

    private void showAlarmNotification(String address,String ticker,String contentTitle,Intent resultIntent){
        // An empty address posts no notification.
        if(TextUtils.isEmpty(address))
            return;
        // The id is the uptime in milliseconds cut to an int, so alarms reported in different
        // milliseconds get different ids. Past 2^31 ms, about 24.8 days of uptime, the value wraps
        // to negative numbers.
        int startId = (int)SystemClock.elapsedRealtime();
        //同一id已有通知时先取消
        Notification tmpNotification = mAlarmNotifies.get(startId);
        // With an uptime-based id, an entry is found here only when two alarms fall in the same
        // millisecond.
        if (null != tmpNotification)
        {
            mNotificationManager.cancel(startId);
        }
        // The visible title, text and icon come from this custom layout, which is why the
        // builder's own title and text are set to empty strings.
        RemoteViews portalContentView = new RemoteViews(App.getContext().getPackageName(), R.layout.layout_jpush_notification);
        portalContentView.setTextViewText(R.id.notification_title,ticker);
        portalContentView.setTextViewText(R.id.notification_content,contentTitle);
        portalContentView.setImageViewResource(R.id.notification_icon, R.mipmap.ic_launcher);
        NotificationCompatBuilder nb = new NotificationCompatBuilder(App.getContext());
        // Using the notification id as the request code keeps a separate PendingIntent per
        // notification. Without it, FLAG_UPDATE_CURRENT would replace an earlier alarm's device
        // extra with a later one's.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getContext(), startId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setChannelId(EGW_TIME_ALARM_CHANNELID, UIUtils.getString(R.string.egw_sync_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
                .setContentTitle("")
                .setContentText("")
                .setContentIntent(pendingIntent)
                .setTicker(contentTitle)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.notification_small_icon)
                .setContent(portalContentView);

        Notification notification = nb.build();
        // Recorded before notifying so that cancelNotifications can later cancel this id.
        mAlarmNotifies.put(startId, notification);
        mNotificationManager.notify(startId, notification);
    }

    /**
     * 取消告警通知栏
     */
    public void cancelNotifications()
    {
        // Only ids recorded by this instance are cancelled. The map is then cleared, so a later
        // call cancels none of them again.
        if (null != mNotificationManager && null != mAlarmNotifies)
        {
            for (int startId : mAlarmNotifies.keySet())
            {
                mNotificationManager.cancel(startId);
            }
            mAlarmNotifies.clear();
        }
    }

    /**
     * Copies the address, type, index, name and control point of the alarm's device into a
     * DeviceDetailInfo, the form forwarded under Key_DeviceInfo.
     */
    private Parcelable convertToDeviceInfo(@NonNull AG300Response.AlarmEventInfo alarmEventInfo)
    {
        AG300Response.DeviceDetailInfo deviceDetailInfo = new AG300Response.DeviceDetailInfo();
        deviceDetailInfo.address = alarmEventInfo.address;
        deviceDetailInfo.type = alarmEventInfo.device_type;
        deviceDetailInfo.index = alarmEventInfo.device_index;
        deviceDetailInfo.name = alarmEventInfo.device_name;
        deviceDetailInfo.control_point = alarmEventInfo.control_point;
        return deviceDetailInfo;
    }

    /**
     * Reached through ResidentService after AlarmNotificationReceiver publishes the click event,
     * so tapping any alarm notification removes all of them.
     */
    public void process(AlarmNotificationClickEvent event)
    {
        cancelNotifications();
    }
}

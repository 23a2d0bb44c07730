/*
 * A started service that owns the alarm, gateway sync and device list processors and feeds them
 * events from the SDK event bus. onCreate registers this object on the bus and registers
 * AlarmNotificationReceiver for the click action. onDestroy undoes both, cancels the processors'
 * notifications and finishes all activities. Processors are created on first use, and all handlers
 * run in order on the main thread. A successful login also reports the JPush registration ID for
 * that account.
 */
package com.zendalix.ac.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.event.RemovedAccountEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.activity.dialog.ActivityStatckManager;
import com.zendalix.ac.event.AlarmNotificationClickEvent;
import com.zendalix.ac.receiver.AlarmNotificationReceiver;
import com.zendalix.ac.receiver.PushRelatedReceiver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 常驻服务，负责处理底层数据事件，同步数据至EGWS 告警推送事件
 */

public class ResidentService extends Service
{
    private AlarmNotificationReceiver mAlarmNotificationReceiver;
    private AlarmProcessor mAlarmProcessor;
    private SyncEGWProcessor mSyncEGWProcessor;
    private OtherProcessor mOtherProcessor;

    /**
     * Starting an already running service only delivers a new start command; onCreate runs once
     * per instance.
     */
    public static void startSelf(Context ctx)
    {
        Intent intent = new Intent(ctx, ResidentService.class);
        ctx.startService(intent);
    }

    public static void stopService(Context ctx)
    {
        Intent intent = new Intent(ctx, ResidentService.class);
        ctx.stopService(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        EventBusPublisher.register(this);
        registerBroadcast();
    }

    private void registerBroadcast()
    {
        mAlarmNotificationReceiver = new AlarmNotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Alarm_Notification_Click_Action");
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it. Before that, senders must hold the package-scoped click permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(mAlarmNotificationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(mAlarmNotificationReceiver, intentFilter, getPackageName() + ".permission.ALARM_NOTIFICATION_CLICK", null);
        }
    }
    private void unregisterBroadcast()
    {
        // The receiver is null only if registerBroadcast never ran.
        if (null != mAlarmNotificationReceiver)
        {
            unregisterReceiver(mAlarmNotificationReceiver);
        }
    }
    /**
     * Each processor is created on the first event that needs it.
     */
    private AlarmProcessor getAlarmProcessor()
    {
        if (null == mAlarmProcessor)
        {
            mAlarmProcessor = new AlarmProcessor();
        }
        return mAlarmProcessor;
    }
    private SyncEGWProcessor getSyncEGWProcessor()
    {
        if (null == mSyncEGWProcessor)
        {
            mSyncEGWProcessor = new SyncEGWProcessor();
        }
        return mSyncEGWProcessor;
    }
    private OtherProcessor getOtherProcessor()
    {
        if (null == mOtherProcessor)
        {
            mOtherProcessor = new OtherProcessor();
        }
        return mOtherProcessor;
    }
    @Override
    public void onDestroy()
    {
        // Unregistering the receiver and the bus first stops events from reaching the processors
        // while they are being cleared.
        unregisterBroadcast();
        EventBusPublisher.unregister(this);
        destroyProcessor();
        finishActivities();
        super.onDestroy();
    }
    /**
     * OtherProcessor is not touched here; its device map is static and it posts no notifications.
     */
    private void destroyProcessor()
    {
        if(null != mSyncEGWProcessor)
        {
            mSyncEGWProcessor.cancelNotifications();
        }
        if(null != mAlarmProcessor)
        {
            mAlarmProcessor.cancelNotifications();
        }
        mAlarmProcessor = null;
        mSyncEGWProcessor = null;
    }
    private void finishActivities()
    {
        // Stopping the service also closes every activity tracked by ActivityStatckManager.
        ActivityStatckManager.finishAllActivity();
    }
    @Override
    @Nullable
    public IBinder onBind(Intent intent)
    {
        // Started only, never bound.
        return null;
    }

    /*----------------------------------底层响应结果-----------------------------------------------------*/

    /**
     * 登录事件监听
     * 1. 登录成功后，上报推送注册ID，告警模块处理
     * 2. 同步EGWS数据处理
     * 3. 设备列表处理
     * @param event
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptAlwaysRegisterResultEvent(AlwaysRegisterResultEvent event)
    {
        // The registration ID goes out before the processors run. Every processor then receives
        // the event whatever its result; AlarmProcessor and OtherProcessor check the result
        // themselves.
        if(event.getEvent()== RegisterResultEvent.RegisterType.RegisterSuccess)
            PushRelatedReceiver.sendRegistrationIdToEGW(event.getAccount());
        getAlarmProcessor().process(event);
        getSyncEGWProcessor().process(event);
        getOtherProcessor().process(event);
    }
    /*----------------------------------告警推送相关处理-----------------------------------------------------*/
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptPPQueryAlarmNotifyStatusACK(AG300Response.PPQueryAlarmNotifyStatusACK ppQueryAlarmNotifyStatusACK)
    {
        getAlarmProcessor().process(ppQueryAlarmNotifyStatusACK);
    }
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptPPSetAlarmNotifyStatusACK(AG300Response.PPSetAlarmNotifyStatusACK ppSetAlarmNotifyStatusACK)
    {
        getAlarmProcessor().process(ppSetAlarmNotifyStatusACK);
    }
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptPPEventReportAlarmInfoACK(AG300Response.PPEventReportAlarmInfoACK ppEventReportAlarmInfoACK)
    {
        getAlarmProcessor().process(ppEventReportAlarmInfoACK);
    }
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptAlarmNotificationClickEvent(AlarmNotificationClickEvent alarmNotificationClickEvent)
    {
        getAlarmProcessor().process(alarmNotificationClickEvent);
    }
    /*----------------------------------同步EGWS数据相关处理-----------------------------------------------------*/

    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptPPEventSyncEGWInfoACK(AG300Response.PPEventSyncEGWInfoACK ppEventSyncEGWInfoACK)
    {
        getSyncEGWProcessor().process(ppEventSyncEGWInfoACK);
    }

    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptPPEventSyncEGWResultACK(AG300Response.PPEventSyncEGWResultACK ppEventSyncEGWResultACK)
    {
        getSyncEGWProcessor().process(ppEventSyncEGWResultACK);
    }
    /*----------------------------------常规设备列表处理-----------------------------------------------------*/
    /**
     * 底层上报设备列表信息，此处收集设备列表信息进行分拣
     * @param ppQueryAllDeviceListACK
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptPPQueryAllDeviceListACK(AG300Response.PPQueryAllDeviceListACK ppQueryAllDeviceListACK)
    {
        // Every device list ACK comes here, including single-device detail answers, which
        // OtherProcessor ignores.
        getOtherProcessor().process(ppQueryAllDeviceListACK);
    }
    /**
     * 注销账号后，删除本地保存的设备列表
     * @param removedAccountEvent
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptRemovedAccountEvent(RemovedAccountEvent removedAccountEvent)
    {
        getOtherProcessor().process(removedAccountEvent);
    }
}

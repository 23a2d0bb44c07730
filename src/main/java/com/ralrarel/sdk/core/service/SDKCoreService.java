/*
 * Keeps the SDK's network accounts alive from a background Service. On creation it builds a
 * keep-alive action from the package name and registers a system receiver and a local receiver,
 * both SDKServiceReciver instances calling back into onReceive, then starts
 * FixedThreadPool.startLongTooth. onReceive turns connectivity changes, timer ticks and local
 * command broadcasts into MultiNetManager.checkKeepAlive calls, timer changes, account clearing or
 * stopping the service. A start-timer broadcast schedules one tick, through AlarmManager when the
 * app is in the background or the Handler otherwise, and nothing in this class re-arms it after it
 * fires. Destroying the service clears accounts, closes all activities and ends the whole process.
 */
package com.ralrarel.sdk.core.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.NetWorkType;
import com.ralrarel.sdk.core.FixedThreadPool;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.core.PrivateConstant;
import com.ralrarel.sdk.core.reciver.SDKServiceReciver;
import com.ralrarel.sdk.utils.Handler;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

import java.util.List;

public final class SDKCoreService extends Service implements Handler.HandlerCallBack, SDKServiceReciver.SDKServiceReciverCallBack {

    private static final String TAG = "SDKCoreService";

    /**
     * The only message code sent to mHandler; handleMessage ignores msg.what, so any message it
     * receives runs a keep-alive check.
     */
    private static final int MSG_KEEPALIVE = 0;

    private Handler mHandler;//保活定时器

    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver mLocalReceiver;
    private LocalBroadcastManager mLocalManager;

    /**
     * Filled in by onCreate and used both in the receiver filters and as the PendingIntent action,
     * so it must be set before either receiver is registered.
     */
    private String APP_KeepAlive_Action = "";//保活广播的Action,因为可能存在多个应用同时接入这个库,所以以包名区分App

    private AbstractApplication mApplication;

    private AlarmManager mAlarmManager;//保活定时器,App处于后台时使用

    /**
     * Set by startKeepAliveTimer and reset to null only by stopKeepAliveTimer, so it can still
     * hold an alarm that has already fired.
     */
    private PendingIntent mTimerIntent;//保活定时器间隔广播

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handler is given this service as its callback, so the delayed MSG_KEEPALIVE lands in
        // handleMessage.
        mHandler = new Handler(this);
        mApplication = AbstractApplication.getContext();
        mLocalManager = LocalBroadcastManager.getInstance(this);
        APP_KeepAlive_Action = createAPPKeepAliveAction();

        registerBroadcastReceiver();
        registerLocalReceiver();
        
        //启动一直循环的长牙
        FixedThreadPool.startLongTooth();
    }

    /**创建App保活的广播action,因为可能同时多App引用这个代码库,所以以
     * 目前App的包名作为特定Action,保活总定时器会根据这个Action定时发送广播以保活*/
    private String createAPPKeepAliveAction() {
        // No separator is added, so package "a.b" gives "a.bcom.ralrarel.sdk.action.keepalive".
        return getPackageName() + PrivateConstant.KeepAlive_Action;
    }

    /**注册系统广播接收器[Service,网络改变时需要]*/
    private void registerBroadcastReceiver() {
        mBroadcastReceiver = new SDKServiceReciver(this);
        IntentFilter intentFilter = new IntentFilter();
        // The system receiver needs the package action because the AlarmManager PendingIntent is
        // delivered as a global broadcast, which LocalBroadcastManager never sees.
        intentFilter.addAction(APP_KeepAlive_Action);
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.mBroadcastReceiver, intentFilter);
    }

    /**注册本地应用内广播接收器,这里接收[保活,开始定时器,停止定时器,
     * 停止服务,清除数据,启动长牙]等广播*/
    private void registerLocalReceiver() {
        mLocalReceiver = new SDKServiceReciver(this);
        IntentFilter intentFilter = new IntentFilter();
        // The same action is also accepted locally, so code inside the app can trigger a tick
        // directly; both paths end in the same branch of onReceive.
        intentFilter.addAction(APP_KeepAlive_Action);
        intentFilter.addAction(PrivateConstant.KeepAlive_Action);
        intentFilter.addAction(PrivateConstant.KeepAliveStartTimer_Action);
        intentFilter.addAction(PrivateConstant.KeepAliveStopTimer_Action);
        intentFilter.addAction(PrivateConstant.StopSDKService_Action);
        intentFilter.addAction(PrivateConstant.ClearApplication_Action);
        intentFilter.addAction(PrivateConstant.StartUpLongTooth_Action);
        mLocalManager.registerReceiver(this.mLocalReceiver, intentFilter);
    }

    /**解注册所有广播接收器*/
    private void unregisterServiceReceiver() {
        unregisterReceiver(this.mBroadcastReceiver);
        mLocalManager.unregisterReceiver(this.mLocalReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        //清除所有数据
        clearAllRegisteredInfos();
        // Accounts are removed and activities closed before the receivers go away and the alarm is
        // cancelled; the alarm must be cancelled before the process is killed so no alarm stays
        // registered with the system afterwards.
        mApplication.popAllActivitys();
        //解注册所有广播接收器
        unregisterServiceReceiver();
        //停止保活定时器
        stopKeepAliveTimer();
        //Service销毁说明需要强制移除所有Activity并退出[当前APP]进程
        killPIdDestoryApplication();
        super.onDestroy();
    }

    /**Service销毁说明需要强制移除所有Activity并退出[当前APP]进程*/
    private void killPIdDestoryApplication() {
        // Killing the own pid ends the whole app process, including every activity and this
        // service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**启动保活定时器,在指定时间发送保活广播,这里已经约定的时间是8秒,Action以APP的包名区分
     * [App处于后台]:使用AlarmManager以ELAPSED_REALTIME_WAKEUP放置闹铃广播,
     * api大于等于23时发送不会被Doze优化的闹铃广播
     * [App处于前台]:使用Handler延时消息*/
    @SuppressLint("NewApi")
    private void startKeepAliveTimer() {
        // AlarmManager with a WAKEUP type can fire while the device sleeps, but Handler delays
        // follow the uptime clock, which stops during deep sleep, so the Handler is used only
        // while the app is in the foreground.
        if (isAppInBackground(this)) {
            //[App在后台则启动闹表]
            LogUtil.d(TAG, "KeepAliveTimerEvent : startKeepAliveTimer : AlarmManager");
            if (mAlarmManager == null) {
                mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            }
            // Cancelling the previous PendingIntent keeps at most one alarm from this method
            // pending.
            if (mTimerIntent != null) {
                mAlarmManager.cancel(mTimerIntent);
            }
            // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls resolve to the same
            // PendingIntent for this action instead of creating new ones.
            mTimerIntent = PendingIntent.getBroadcast(this, 0, new
                    Intent(APP_KeepAlive_Action), PendingIntent
                    .FLAG_UPDATE_CURRENT);
            // elapsedRealtime matches the ELAPSED_REALTIME_WAKEUP base and includes sleep time;
            // e.g. at 50,000 ms with an interval of 8,000 ms the alarm targets 58,100 ms.
            final long time = SystemClock.elapsedRealtime() + 100 + PrivateConstant.KeepAliveInterval;
            // From API 23 setExactAndAllowWhileIdle still fires in Doze; on 19–22 set became
            // inexact, so setExact is needed; below 19 plain set is already exact.
            if (Build.VERSION.SDK_INT >= 23) {
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        time, mTimerIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, mTimerIntent);
            } else {
                mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, mTimerIntent);
            }
        } else {
            //[App在前台则启动定时器]
            LogUtil.d(TAG, "KeepAliveTimerEvent : startKeepAliveTimer : Handler");
            // Removing any queued tick first means repeated start requests leave only one pending
            // message.
            mHandler.removeMessages(MSG_KEEPALIVE);
            mHandler.sendEmptyMessageDelayed(MSG_KEEPALIVE, 100 + PrivateConstant.KeepAliveInterval);
        }
    }

    /**停止保活定时器*/
    private void stopKeepAliveTimer() {
        LogUtil.d(TAG, "KeepAliveTimerEvent : stopKeepAliveTimer");
        if (mTimerIntent != null && mAlarmManager != null) {
            mAlarmManager.cancel(mTimerIntent);
        }
        // Clearing the reference stops a later start from cancelling an alarm that no longer
        // exists.
        mTimerIntent = null;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_KEEPALIVE);
        }
    }

    /**清除所有数据[移除所有账号]*/
    private void clearAllRegisteredInfos() {
        // Used both when the service is destroyed and on ClearApplication_Action, where the
        // service keeps running.
        MultiNetManager.instance().removeAllAccounts();
    }

    /**Handler发过来的消息,这里处理保活的事件,此时Handler的消息都是相同的是空消息,
     * 处理的事件都是保活事件,不需要判断消息类型,直接执行保活检查*/
    @Override
    public void handleMessage(Message msg) {
        // It passes the same "SDKCoreService" argument as the alarm branch, so foreground and
        // background ticks reach MultiNetManager identically.
        MultiNetManager.instance().checkKeepAlive("SDKCoreService");
    }

    @Override
    public void onReceive(@NonNull Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped before any string comparison.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            //[网络改变时]
            boolean nextStatus = Tools.checkNetWorkType() == NetWorkType.NONE ?
                    false : true;
            // Only a change in availability goes on; e.g. switching from Wi-Fi to mobile keeps
            // true == true and returns here without a check.
            if (nextStatus == PrivateConstant.networkEnable) {
                //网络有改变才通知SDK
                return;
            }
            //有网络改变的时候需要判断网络是否可用,用来控制保活定时器的开启和关闭
            PrivateConstant.networkEnable = nextStatus;
            //[网络改变一定要立即重连,所以直接调用保活即可]
            MultiNetManager.instance().checkKeepAlive("SDKCoreService");
        } else if (action.equals(APP_KeepAlive_Action)) {
            //[App定时器时间到时]
            MultiNetManager.instance().checkKeepAlive("SDKCoreService");
        } else if (action.equals(PrivateConstant.KeepAlive_Action)) {
            //[重连请求,不指定账号]
            MultiNetManager.instance().checkKeepAlive(null);
        } else if (action.equals(PrivateConstant.KeepAliveStartTimer_Action)) {
            // A start request while the network is marked unavailable cancels any pending tick
            // instead of scheduling one.
            if (PrivateConstant.networkEnable) {
                //启动保活定时器
                startKeepAliveTimer();
            } else {
                //停止保活定时器
                stopKeepAliveTimer();
            }
        } else if (action.equals(PrivateConstant.KeepAliveStopTimer_Action)) {
            //停止保活定时器
            stopKeepAliveTimer();
        } else if (action.equals(PrivateConstant.StopSDKService_Action)) {
            LogUtil.d(TAG, "stopService");
            // stopSelf leads to onDestroy, which also kills the app process.
            stopSelf();
        } else if (action.equals(PrivateConstant.ClearApplication_Action)) {
            LogUtil.d(TAG, "clearApplication");
            clearAllRegisteredInfos();
        } else if (action.equals(PrivateConstant.StartUpLongTooth_Action)) {
            FixedThreadPool.startLongTooth();
        } else {
            LogUtil.d(TAG, "Ignore this LocalBroadCast : ", action);
        }
    }

    private ActivityManager mActivityManager;

    /**获取ActivityManager*/
    private ActivityManager getActivityManager() {
        // Looked up once and cached for later background checks.
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
        return mActivityManager;
    }

    /**应用程序是否在后台:Process.IMPORTANCE_FOREGROUND 为前台进程，
     * 因此当进程的状态不为 100 时，就可以判断 该进程位于后台。
     * API大于20时通过getRunningAppProcesses判断,否则通过getRunningTasks(int)
     * 获取RunningTaskInfo判断，因此需要对不同版本进行处理
     * @param context Context*/
    @SuppressWarnings("deprecation")
    private boolean isAppInBackground(@NonNull Context context) {
        // Starts as background and becomes false only when a match below is found.
        boolean isInBackground = true;
        ActivityManager activityManager = getActivityManager();
        // From API 21 getRunningTasks is deprecated and limited to the caller's own tasks, so the
        // running process list is used there instead.
        if (Build.VERSION.SDK_INT > 20) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The app counts as foreground when any process with IMPORTANCE_FOREGROUND lists
                // this package in pkgList; the break only leaves the inner loop, but the flag is
                // never set back to true.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo
                        .IMPORTANCE_FOREGROUND) {
                    String[] activityNames = appProcess.pkgList;
                    for (String activityName : activityNames) {
                        if (activityName.equals(context.getPackageName())) {
                            isInBackground = false;
                            break;
                        }
                    }
                }
            }
        } else {
            // On older APIs the topmost activity of the most recent task must belong to this
            // package.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = null;
            if (taskInfo != null && taskInfo.size() > 0) {
                componentInfo = taskInfo.get(0).topActivity;
            }
            if (componentInfo != null && componentInfo.getPackageName().equals(context
                    .getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }
}

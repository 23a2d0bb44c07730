/*
 * Bridges JPush with the gateway accounts and with notification taps. A registration broadcast
 * sends the new registration ID, with a language code, to every stored account through
 * MultiNetManager. sendRegistrationIdToEGW does the same for one account after it logs in, reading
 * the ID from JPush. An opened-notification broadcast brings MainActivity forward if it is in the
 * activity stack, otherwise starts SplashActivity, and then clears all JPush notifications.
 */
package com.zendalix.ac.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.core.protocol.PPCommand;
import com.ralrarel.sdk.utils.LogUtil;
import com.zendalix.ac.activity.MainActivity;
import com.zendalix.ac.activity.SplashActivity;
import com.zendalix.ac.activity.dialog.ActivityStatckManager;
import com.zendalix.ac.app.App;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.utils.CommonUtils;

import java.util.Collection;
import java.util.Locale;

/**
 * 1. 监听极光注册事件，发送给中心，关联消息推送和账户
 * 2. 点击极光推送过来的通知事件后，逻辑的分发
 */

public class PushRelatedReceiver extends BroadcastReceiver
{
    private static final String TAG = "PushRelatedReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the registration-ID and notification-opened actions are handled; any other action
        // does nothing.
        if(JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
        {
            sendRegistrationIdToEGWS(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        }
        else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
        {
            startActivityWhenClickPushNotify(context);
        }
    }

    /**
     * 点击极光推送通知后，判断主界面是否存活
     * 1. 存活：显示主界面
     * 2. 不存活，启动splash界面，走主界面启动的正常流程
     * @param context
     */
    public static void startActivityWhenClickPushNotify(@NonNull Context context)
    {
        // CLEAR_TOP returns to the running MainActivity and finishes the activities above it. The
        // splash path instead starts the normal startup flow. NEW_TASK is set on both paths
        // because the context may not be an activity.
        if(ActivityStatckManager.isExitActivity(MainActivity.class))
        {
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        } else
        {
            Intent i = new Intent(context, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        // Runs after either start, so every JPush notification is removed once any one of them is
        // opened.
        JPushInterface.clearAllNotifications(context);
    }
    /**
     * 获取设备语言，中文返回语言加地区，其它返回en
     * @param ctx
     * @return
     */
    private static String getLanguage(@NonNull Context ctx)
    {
        String language = "en";

        Locale locale;
        // From API 24 the first entry of the locale list is used; older versions read the single
        // locale field.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            locale = ctx.getResources().getConfiguration().getLocales().get(0);
        }else{
            locale = ctx.getResources().getConfiguration().locale;
        }
        if(null != locale && null !=locale.getLanguage()){
            // Only Chinese gets a regional code: zh with country CN yields zhcn, zh with TW yields
            // zhtw, and zh with no country yields zh. fr-FR or any other language falls back to
            // en.
            if (locale.getLanguage().equals("zh")) {
                return (locale.getLanguage()+locale.getCountry()).toLowerCase();
            }
        }
        return language;
    }
    public static void sendRegistrationIdToEGW(@NonNull SimpleAccount simpleAccount)
    {
        // Called after a login. If JPush has not assigned an ID yet, nothing is sent, and the
        // registration broadcast path reports the ID to all stored accounts once it arrives.
        String registrationId = JPushInterface.getRegistrationID(App.getContext());
        if (!TextUtils.isEmpty(registrationId))
        {
            LogUtil.d(TAG, "Teco AC Registration ID = " + registrationId);
            PPCommand.PPReportDeviceTokenCMD ppReportDeviceTokenCMD = new PPCommand.PPReportDeviceTokenCMD(simpleAccount.getAddress(), registrationId, getLanguage(App.getContext()));
            MultiNetManager.instance().sendCommand(ppReportDeviceTokenCMD);
        }
    }
    public static void sendRegistrationIdToEGWS(@NonNull Context context, String registrationId)
    {
        if(!TextUtils.isEmpty(registrationId))
        {
            LogUtil.d(TAG, "Teco AC Registration ID = " + registrationId);
            Collection<SimpleAccount> accountlist=AccountUtils.getAccounts();
            // Sends one report command per stored account, each with the same ID and language; an
            // empty account collection sends nothing.
            if (!CommonUtils.isEmpty(accountlist)){
                for (SimpleAccount simpleAccount : accountlist)
                {
                    PPCommand.PPReportDeviceTokenCMD ppReportDeviceTokenCMD = new PPCommand.PPReportDeviceTokenCMD(simpleAccount.getAddress(), registrationId, getLanguage(context));
                    MultiNetManager.instance().sendCommand(ppReportDeviceTokenCMD);
                }
            }
        }
    }
}

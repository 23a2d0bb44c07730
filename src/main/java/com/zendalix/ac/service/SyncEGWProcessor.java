/*
 * Shows and removes one system notification per device address while that device's time zone is
 * being synchronized, driven by three kinds of incoming events. Each process overload decides from
 * its event whether the address should have a notification, then calls showSyncEGWNotification or
 * cancelNotification. Two collections are shared between these paths: syncNotifies caches the
 * built Notification per address, and syncNotificationIDS gives each address a stable notification
 * id equal to its position in the list.
 */
package com.zendalix.ac.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.zendalix.ac.R;
import com.zendalix.ac.app.App;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.utils.UIUtils;
import com.obbefen.compat.notificationutil.NotificationCompatBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description : 处理中继器时区同步消息 <br>
 */

public class SyncEGWProcessor {

    /**
     * Channel id passed to the builder for every sync notification, so all addresses share this
     * one channel.
     */
    private final static String EGW_TIME_SYNC_CHANNELID = "1";

    private NotificationManager mNotificationManager;

    /**
     * Keyed by address; an entry exists only while its notification counts as shown, and it is
     * removed on cancel so the next show rebuilds it.
     */
    private Map<String, Notification> syncNotifies;// 推送远程通知栏

    /**
     * Addresses are appended and never removed, so an address keeps the same id for the life of
     * this object: the first address seen gets id 0, the second id 1.
     */
    private List<String> syncNotificationIDS;// 同步远程通知栏集合，位置即为notifyId


    public SyncEGWProcessor(){
        this.mNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        this.syncNotifies = new HashMap<>(5);
        this.syncNotificationIDS = new ArrayList<>(5);
    }


    /**
     * 注册结果返回，注册未成功时取消该账号的同步通知
     */
    public void process(AlwaysRegisterResultEvent event) {
        // Any outcome other than RegisterSuccess removes the sync notification for that account's
        // address.
        if (event.getEvent() != RegisterResultEvent.RegisterType.RegisterSuccess) {
            cancelNotification(event.getAccount().getAddress());
        }
    }

    /**
     * AG300 GetTime同步结果返回
     * @param ackSyncEGWResultACK
     */
    public void process(AG300Response.PPEventSyncEGWResultACK ackSyncEGWResultACK){
        if(ackSyncEGWResultACK.notifyEventResult == null){
            return;
        }
        String address = ackSyncEGWResultACK.getAddress();
        SimpleAccount account = AccountUtils.getAccount(address);
        AG300Response.NotifyEventSyncEGWResult egwResult = ackSyncEGWResultACK.notifyEventResult;
        // Result 0 shows the notice only for an address with a stored account; result 1 cancels
        // whether or not the account is known; any other result leaves the notifications
        // unchanged.
        if(egwResult.result == 0 && account != null){// 正在执行同步时区
            String deviceName = account.getAlias();
            // Falls back to the address when the alias is empty.
            String message = UIUtils.getString(R.string.egw_sync_message,TextUtils.isEmpty(deviceName) ? account.getAddress() : deviceName);
            showSyncEGWNotification(address,message);
        }else if(egwResult.result == 1){// 时区同步完成
            cancelNotification(address);
        }
    }

    /**
     * AG300 GetTime 主动报文
     * @param ackSyncEGWInfoACK
     */
    public void process(AG300Response.PPEventSyncEGWInfoACK ackSyncEGWInfoACK){
        if(ackSyncEGWInfoACK.notifyEventInfo == null){
            return;
        }
        String address = ackSyncEGWInfoACK.getAddress();
        SimpleAccount account = AccountUtils.getAccount(address);
        // Here the stored account alone decides: a known address gets the notice, an unknown one
        // has it removed.
        if(account != null){// 需要显示的同步通知
            String deviceName = account.getAlias();
            String message = UIUtils.getString(R.string.egw_sync_message,TextUtils.isEmpty(deviceName) ? address : deviceName);
            showSyncEGWNotification(address,message);
        }else{// 需要删除的同步通知
            cancelNotification(address);
        }
    }

    /**
     * 显示多个远程通知栏的提示，并根据账号加以区分
     *
     * @param account 账号
     * @param message  内容
     */
    @SuppressLint("WrongConstant")
    private void showSyncEGWNotification(String account,String message) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        //自定义远程通知
        RemoteViews contentView = null;
        // A cached notification is reused as is, so a later message for the same address does not
        // change the text set when it was first built.
        Notification notification = syncNotifies.get(account);
        if (notification == null) {
            contentView = new RemoteViews(App.getContext().getPackageName(), R.layout.layout_egw_sync);
            contentView.setTextViewText(R.id.notification_content, message);
            contentView.setImageViewResource(R.id.notification_icon, R.mipmap.ic_launcher);


            //兼容8.0设备使用NotificationCompatBuilder
            NotificationCompatBuilder builder = new NotificationCompatBuilder(App.getContext());
            Intent notificationIntent = new Intent();
            PendingIntent pIntent = PendingIntent.getActivity(App.getContext(), 1, notificationIntent, 16);
            builder.setChannelId(EGW_TIME_SYNC_CHANNELID, UIUtils.getString(R.string.egw_sync_channel_name), NotificationManager.IMPORTANCE_DEFAULT)// id即ChannelId
                    .setContentTitle("")
                    .setContentText("")
                    .setContentIntent(pIntent)
                    .setTicker(message)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .setSmallIcon(R.mipmap.notification_small_icon)
                    .setContent(contentView);
            notification = builder.build();
            syncNotifies.put(account, notification);
        }

        // Looks up the address's fixed id; a new address takes the next position, e.g. with two
        // addresses already listed a third gets id 2.
        int index = syncNotificationIDS.indexOf(account);
        if (index == -1) {
            index = syncNotificationIDS.size();
            syncNotificationIDS.add(account);
        }

        // Posting again with the same id replaces the notification already shown for that address
        // rather than adding a second one.
        mNotificationManager.notify(index, notification);
    }

    /**
     * 取消时区同步推送的notifications
     */
    public void cancelNotifications() {
        if (mNotificationManager == null || syncNotifies == null || syncNotificationIDS == null) {
            return;
        }

        // Each address appears once in the list, so indexOf returns its loop position and every id
        // handed out is cancelled.
        for (String strId : syncNotificationIDS) {
            int id = syncNotificationIDS.indexOf(strId);
            mNotificationManager.cancel(id);
        }

        // Only the notification cache is cleared; the id list is kept so addresses reuse their ids
        // later.
        syncNotifies.clear();
    }

    /**
     * 取消单个时区同步推送的notification
     * @param account 账号
     */
    public void cancelNotification(String account) {
        if (mNotificationManager == null || syncNotifies == null || account == null || syncNotificationIDS==null) {
            return;
        }

        int id = syncNotificationIDS.indexOf(account);
        mNotificationManager.cancel(id);
        // Dropping the cache entry makes the next show build a fresh notification carrying the new
        // message.
        syncNotifies.remove(account);
    }


}

/*
 * Keeps the device lists of all logged-in gateway accounts in one static map keyed by account
 * address and republishes them as a sticky NotifyDevicesEvent. A successful login sends a device
 * list query. The device list ACK then stores or drops that account's list, while a failed login
 * or a removed account drops it. Each change goes through delayNotifyStickyDevicesEvent. It
 * publishes at once when the map turns from empty to filled or back; otherwise it waits 2000 ms on
 * the Handler and restarts the wait on each further change.
 */
package com.zendalix.ac.service;

import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.event.RemovedAccountEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.zendalix.ac.event.NotifyDevicesEvent;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherProcessor implements Handler.HandlerCallBack
{
    /**
     * True while the last published state was an empty map. It starts true so the first filled map
     * is published without delay.
     */
    private boolean mIsInitializationEmpty = true;
    /**
     * Static, so the lists are shared by every instance and outlive a single processor.
     */
    private static final ArrayMap<String, List<AG300Response.DeviceDetailInfo>> mDevices = new ArrayMap<>();
    private static final int MSG_DELAY_POST_DEVICES = 999;
    private Handler mHandler = null;

    /**
     * Example: ACKs for accounts A, B and C arrive within two seconds. A fills the empty map and
     * is published at once. B and C each restart the 2000 ms wait, so one event carrying all three
     * lists follows two seconds after C.
     */
    private void delayNotifyStickyDevicesEvent()
    {
        boolean isDevicesEmpty = CommonUtils.isEmpty(mDevices);
        if (mIsInitializationEmpty && !isDevicesEmpty)
        {
            mIsInitializationEmpty = false;
            notifyStickyDevicesEvent();
        }
        else if(!mIsInitializationEmpty && isDevicesEmpty)
        {
            mIsInitializationEmpty = true;
            notifyStickyDevicesEvent();
        }
        else
        {
            if (null == mHandler)
            {
                mHandler = new Handler(this);
            }
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(MSG_DELAY_POST_DEVICES, 2000);
        }
    }

    private void notifyStickyDevicesEvent()
    {
        // Cancels any pending delayed post, so an immediate publish is not followed by a
        // duplicate.
        if (null != mHandler)
        {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Drops the previous sticky event before posting the new one, so late subscribers see only
        // the latest snapshot.
        EventBusPublisher.removeStickyEvent(NotifyDevicesEvent.class);
        // The event gets a new list holding one device list per account.
        NotifyDevicesEvent notifyDevicesEvent = new NotifyDevicesEvent((new ArrayList<>(mDevices.values())));
        EventBusPublisher.instance().publishSticky(notifyDevicesEvent);
    }

    /**
     * 底层上报设备列表信息，此处收集设备列表信息进行分拣
     * 单独查询设备信息详情的结果不更新设备列表
     * @param ppQueryAllDeviceListACK
     */
    public void process(AG300Response.PPQueryAllDeviceListACK ppQueryAllDeviceListACK)
    {

        // An ACK without a device list changes nothing and publishes nothing.
        if (null != ppQueryAllDeviceListACK.allDeviceList)
        {
            String address = ppQueryAllDeviceListACK.getAddress();
            AG300Response.AllDeviceList allDeviceList = ppQueryAllDeviceListACK.allDeviceList;
            Map<String, SimpleAccount> simpleAccountMap = AccountUtils.readAccounts();
            int cnt = CommonUtils.size(allDeviceList.device_list);
            // An empty list, or an address not among the saved accounts, removes that account's
            // entry. Every path except the single-device return then reaches the notify step.
            if (!CommonUtils.isEmpty(allDeviceList.device_list))
            {
                if(simpleAccountMap.containsKey(address))
                {
                    if (1 == cnt && !CommonUtils.isEmpty(allDeviceList.device_list.get(0).info_list))
                    {
                        //单个设备带详情信息时为单独查询结果，不更新设备列表
                        return;
                    }
                    else
                    {
                        mDevices.put(ppQueryAllDeviceListACK.getAddress(), allDeviceList.device_list);
                    }
                }else {
                    mDevices.remove(ppQueryAllDeviceListACK.getAddress());
                }
            } else {
                mDevices.remove(ppQueryAllDeviceListACK.getAddress());
            }

            delayNotifyStickyDevicesEvent();
        }
    }
    /**
     * 底层登录账号处理
     * 1. 登录成功，发送查询底层设备列表指令
     * 2. 其它登录结果，清除该账号的设备列表
     * @param alwaysRegisterResultEvent
     */
    public void process(AlwaysRegisterResultEvent alwaysRegisterResultEvent)
    {
        SimpleAccount simpleAccount = alwaysRegisterResultEvent.getAccount();
        if (alwaysRegisterResultEvent.getEvent() == RegisterResultEvent.RegisterType.RegisterSuccess)
        {
            String address = alwaysRegisterResultEvent.getAccount().getAddress();
            AG300Command.PPQueryDeviceListCMD ppQueryDeviceListCMD = new AG300Command.PPQueryDeviceListCMD(address);
            ppQueryDeviceListCMD.device_type = 0;
            ppQueryDeviceListCMD.device_index = -1;
            ppQueryDeviceListCMD.alarm_flag = 0;
            ppQueryDeviceListCMD.info_list = 0;
            MultiNetManager.instance().sendCommand(ppQueryDeviceListCMD);
        }
        else if (null != mDevices.remove(simpleAccount.getAddress()))
        {
            delayNotifyStickyDevicesEvent();
        }
    }

    /**
     * 注销账号后，删除本地保存的设备列表
     * @param removedAccountEvent
     */
    public void process(RemovedAccountEvent removedAccountEvent)
    {
        SimpleAccount simpleAccount = removedAccountEvent.getAccount();
        if (null != mDevices.remove(simpleAccount.getAddress()))
        {
            delayNotifyStickyDevicesEvent();
        }

    }
    @Override
    public void handleMessage(Message msg)
    {
        // Only the delayed-post message is handled; any other message code is ignored.
        switch (msg.what)
        {
            case MSG_DELAY_POST_DEVICES:{
                notifyStickyDevicesEvent();
                break;
            }
        }
    }
}

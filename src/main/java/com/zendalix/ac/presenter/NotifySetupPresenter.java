/*
 * Keeps the set of registered accounts, keyed by address, shows them in the view and queries each
 * one's alarm-notify status every 6 seconds while the set is not empty. The set is updated from
 * the all-accounts result and from register result events, and an empty set stops the polling. A
 * DelayNotifySetupTimer event stops the polling and restarts it 6 seconds later through the
 * handler.
 */
package com.zendalix.ac.presenter;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.ObtainAllAccountsEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.zendalix.ac.event.DelayNotifySetupTimer;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.TimerUtils;
import com.zendalix.ac.view.NotifySetupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 报警通知信息设置
 * @fileName NotifySetupPresenter.java
 * @packgename com.zendalix.ac.presenter
 */
public class NotifySetupPresenter extends BasePresenter<NotifySetupView> {

    private static final int MSG_RESTART_TIMER = 999;
    /**
     * The map is synchronized because the timer thread copies its values while main-thread events
     * change it.
     */
    private Map<String, SimpleAccount> mOnLineAccounts = Collections.synchronizedMap(new ArrayMap<String, SimpleAccount>());
    /**
     * A non-null value means polling is running. Starting again while it is set does nothing.
     */
    private TimerTask mTimerTask;

    public NotifySetupPresenter(NotifySetupView notifySetupView) {
        super(notifySetupView);
        mTimerTask = null;
        mHandler = new Handler(this);
    }

    @Override
    protected void handleMessage(@NonNull NotifySetupView notifySetupView, @NonNull Message msg) {
        if (msg.what == MSG_RESTART_TIMER) {
            startQueryAlarmSettingsTask();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a first start the map is usually empty, so the start below returns early and polling
        // begins when the account result arrives. Entries kept from before a stop let polling
        // resume at once.
        EventBusPublisher.register(this);
        startQueryAlarmSettingsTask();
        requestAllAccounts();
    }

    @Override
    public void onStop() {
        EventBusPublisher.unregister(this);
        stopQueryAlarmSettingsTask();
        super.onStop();
    }

    private void requestAllAccounts() {
        MultiNetManager.instance().obtainAllAccounts();
    }

    private void startQueryAlarmSettingsTask() {
        Handler handler = mHandler;
        if ( handler != null ) {
            // Drops any pending delayed restart, because this call already starts the task.
            handler.removeMessages(MSG_RESTART_TIMER);
        }
        // 当前定时任务是否在运行
        if (mTimerTask != null) {
            return;
        }
        // With no registered accounts no timer is created. updateOnLineAccountList starts one
        // later.
        if ( CommonUtils.isEmpty(mOnLineAccounts) ) {
            return;
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendRequestQueryAlaramSettings();
            }
        };
        // The first query is immediate, then every 6000 ms.
        TimerUtils.scheduleAtFixedRate(mTimerTask, 0, TimeUnit.SECONDS.toMillis(6));
    }

    private void sendRequestQueryAlaramSettings() {
        // The values are copied into a list so the loop does not walk the live map while events
        // change it.
        List<SimpleAccount> accountList = new ArrayList<>(mOnLineAccounts.values());
        MultiNetManager manager = MultiNetManager.instance();
        AG300Command.PPQueryAlarmNotifyStatusCMD cmd = null;
        for (SimpleAccount account : accountList) {
            String address = account.getAddress();
            cmd = new AG300Command.PPQueryAlarmNotifyStatusCMD(address);
            manager.sendCommand(cmd);
        }
    }

    private void stopQueryAlarmSettingsTask() {
        TimerUtils.cancel(mTimerTask);
        mTimerTask = null;
        Handler handler = mHandler;
        if ( handler != null ) {
            // Clearing the pending restart prevents a delayed restart from bringing the polling
            // back after onStop.
            handler.removeMessages(MSG_RESTART_TIMER);
        }
    }

    /**
     * 停止定时查询任务，并在延迟后重新启动。
     */
    private void delayStartQueryAlarmSettingsTask() {
        Handler handler = mHandler;
        if ( handler != null ) {
            // stop removes any earlier pending restart before the new one is queued, so repeated
            // events keep pushing the restart 6 seconds past the latest event. With a null handler
            // nothing is stopped.
            stopQueryAlarmSettingsTask();
            handler.sendEmptyMessageDelayed(MSG_RESTART_TIMER,
                    TimeUnit.SECONDS.toMillis(6));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptDelayNotifySetupTimer(DelayNotifySetupTimer event) {
        if ( getView() == null ) {
            return;
        }
        delayStartQueryAlarmSettingsTask();
    }

    private void updateOnLineAccountList(@NonNull NotifySetupView notifySetupView,
                                         boolean shouldUpdate) {
        // When shouldUpdate is false, both the view refresh and the start or stop of the timer are
        // skipped.
        if ( !shouldUpdate ) {
            return;
        }
        notifySetupView.updateDatas(new ArrayList<>(mOnLineAccounts.values()));
        // Polling starts, or stays running, while any account is registered, and stops once none
        // are.
        if ( !CommonUtils.isEmpty(mOnLineAccounts) ) {
            startQueryAlarmSettingsTask();
        } else {
            stopQueryAlarmSettingsTask();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAccpetRegisterResultEvent(AlwaysRegisterResultEvent event) {
        NotifySetupView notifySetupView = getView();
        if (notifySetupView == null) {
            return;
        }
        boolean shouldUpdate = true;
        SimpleAccount account = event.getAccount();
        // A success adds the address only if it is new. A repeated success for a known address
        // changes nothing and skips the refresh. Any other result removes the address and always
        // refreshes.
        if ( event.getEvent() == RegisterResultEvent.RegisterType.RegisterSuccess ) {
            if (!mOnLineAccounts.containsKey(account.getAddress())) {
                mOnLineAccounts.put(account.getAddress(), account);
            } else {
                shouldUpdate = false;
            }
        } else {
            mOnLineAccounts.remove(account.getAddress());
        }
        updateOnLineAccountList(notifySetupView, shouldUpdate);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptObtainAllAccountsEvent(ObtainAllAccountsEvent event) {
        NotifySetupView notifySetupView = getView();
        if ( notifySetupView == null ) {
            return;
        }
        boolean shouldUpdate = false;
        List<SimpleAccount> accounts = event.getAccounts();
        // Registered accounts are put in the map and the others removed. Accounts missing from the
        // list keep their entries. For example, map {A, B} and event [A not registered] give {B}.
        // An empty or null list clears the whole map.
        if (!CommonUtils.isEmpty(accounts)) {
            for (SimpleAccount account : accounts) {
                if ( account.isRegistered() ) {
                    mOnLineAccounts.put(account.getAddress(), account);
                } else {
                    mOnLineAccounts.remove(account.getAddress());
                }
                shouldUpdate = true;
            }
        } else {
            mOnLineAccounts.clear();
            shouldUpdate = true;
        }
        updateOnLineAccountList(notifySetupView, shouldUpdate);
    }
}

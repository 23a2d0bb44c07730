/*
 * Keeps the accounts screen's list current while it is started. onStart subscribes to the event
 * bus and requests all accounts, and the resulting ObtainAllAccountsEvent pushes the list into the
 * view. A registration result schedules another request two seconds later through the handler, and
 * onStop cancels that pending request and unsubscribes.
 */
package com.zendalix.ac.presenter;

import android.os.Message;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.ObtainAllAccountsEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.zendalix.ac.event.BackToLoginPageEvent;
import com.zendalix.ac.view.AccountsView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountsPresenter extends BasePresenter<AccountsView> {

    private static final int MSG_DELAY_GET_ALL_ACCOUNTS = 999;

    public AccountsPresenter(AccountsView view) {
        super(view);
        // The handler is given this presenter as its callback; BasePresenter.handleMessage passes
        // messages on to the override below only while the view exists and the state is STARTED or
        // later.
        this.mHandler = new Handler(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        requestAllAccounts();
    }

    @Override
    public void onStop() {
        // Removing the pending refresh means no delayed account request is left queued once the
        // screen stops.
        removeMessage(MSG_DELAY_GET_ALL_ACCOUNTS);
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    private void requestAllAccounts() {
        MultiNetManager.instance().obtainAllAccounts();
    }

    @Override
    protected void handleMessage(@NonNull AccountsView accountsView, @NonNull Message msg) {
        switch (msg.what) {
            case MSG_DELAY_GET_ALL_ACCOUNTS:
                requestAllAccounts();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    @SuppressWarnings("unused")
    public void onAcceptBackToLoginEvent(BackToLoginPageEvent event) {
        AccountsView view = getView();
        if (view != null) {
            view.startLoginActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    @SuppressWarnings("unused")
    public void onAcceptRegisterResultEvent(AlwaysRegisterResultEvent event) {
        AccountsView view = getView();
        if (view != null) {
            // sendEmptyMessageDelay first drops any pending message with the same id, so several
            // register results within two seconds collapse into one request sent 2000 ms after the
            // last of them.
            sendEmptyMessageDelay(MSG_DELAY_GET_ALL_ACCOUNTS, 2000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    @SuppressWarnings("unused")
    public void onAcceptObtainAllAccountsEvent(ObtainAllAccountsEvent event) {
        AccountsView view = getView();
        if (view != null) {
            view.updateAccounts(event.getAccounts());
        }
    }
}

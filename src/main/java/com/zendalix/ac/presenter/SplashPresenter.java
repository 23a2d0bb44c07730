/*
 * Shows the splash page with the guide pager hidden. After 2000 ms it opens the main page if any
 * account is stored, and the login page otherwise.
 */
package com.zendalix.ac.presenter;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.utils.Handler;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.view.SplashView;

import java.util.Collection;

/**
 * @Description 闪屏页
 * @fileName SplashPresenter.java
 * @packgename com.zendalix.ac.presenter
 */
public class SplashPresenter extends BasePresenter<SplashView> {

    private final static int MSG_START_MAIN = 0;
    private static final long MSG_DELAY_MILLIS = 2000;

    /**
     * Constructor
     */
    public SplashPresenter(SplashView view, Intent intent) {
        super(view, intent);
        mHandler = new Handler(this);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        if ( msg.what == MSG_START_MAIN ) {
            // isEmpty is called directly, so getAccounts must not return null here.
            Collection<SimpleAccount> accounts = AccountUtils.getAccounts();
            SplashView view = getView();
            if ( !accounts.isEmpty() ) {
                view.startMainActivity();
            } else {
                view.startLoginActivity();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkIsInitialInstallation();
    }

    private void checkIsInitialInstallation() {
        getView().showGuideViewPager(false);
        // Routing waits for this delayed MSG_START_MAIN message, which handleMessage receives.
        sendEmptyMessageDelay(MSG_START_MAIN, MSG_DELAY_MILLIS);
    }
}

/*
 * Drives login. It validates the form, keeps the pending account and asks the view for runtime
 * permissions. Once they are granted, it shows progress, joins the event bus, arms a 6000 ms
 * timeout and asks MultiNetManager to register the account. The attempt ends either on a
 * RegisterResultEvent for that same account or on the timeout message. Both paths go through
 * registerFinished, which cancels the timeout, leaves the bus, clears the pending account, hides
 * progress and shows a toast. A null mLogingAccount means no attempt is in flight. onStart also
 * runs the permission request, but registration only starts if an account is pending.
 */
package com.zendalix.ac.presenter;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.zendalix.ac.R;
import com.zendalix.ac.app.App;
import com.zendalix.ac.utils.AccountUtils;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.LoginView;
import com.obbefen.compat.permissionutil.PermissionInterface;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * presenter for the login view
 */

public class LoginPresenter extends BasePresenter<LoginView> {

	private static final String CALL_PHONE              = "android.permission.CALL_PHONE";
	private static final String VIBRATE                 = "android.permission.VIBRATE";
	private static final String ACCESS_FINE_LOCATION    = "android.permission.ACCESS_FINE_LOCATION";
	private static final String WRITE_EXTERNAL_STORAGE  = "android.permission.WRITE_EXTERNAL_STORAGE";
	private static final String READ_PHONE_STATE        = "android.permission.READ_PHONE_STATE";
	private static final String READ_EXTERNAL_STORAGE   = "android.permission.READ_EXTERNAL_STORAGE";




	private static final int MSG_REGISTER_TIMEOUT = 0x3e8;

	/**
	 * current account to login
	 */
	private SimpleAccount       mLogingAccount        = null;

	public LoginPresenter(LoginView view, Intent intent) {
		super(view, intent);
		// Backs sendEmptyMessageDelay and removeMessage, which run the register timeout.
		mHandler = new Handler(this);
	}

	/**
	 * <pre>
	 * when login form submit request permissions first, should follow {@link #submit(LoginView)} logic
	 * </pre>
	 *
	 * @param account  account
	 * @param password password
	 * @param addr     server addr
	 * @param port     server port
	 */
	public void submit(String account, String password, String addr, String port) {
		// On an invalid form nothing is stored or requested.
		if (!CommonUtils.validateForm(account, password, addr)) {
			return;
		}
		mLogingAccount = new SimpleAccount(account, password, addr, port);
		// The request needs a non-null view here.
		submit(getView());
	}

	private static final int PERMISSION_REQUESTCODE = 1000;

	private void submit(@NonNull final LoginView loginView) {

		loginView.requestPermission(new PermissionInterface() {
			@Override
			public String[] getPermissions() {
				return new String[]{
                        READ_EXTERNAL_STORAGE,
						WRITE_EXTERNAL_STORAGE,
						READ_PHONE_STATE,
						ACCESS_FINE_LOCATION,
						VIBRATE,
						CALL_PHONE,
				};
			}

			@Override
			public void requestPermissionsSuccess() {
				App.getContext().startUpLongTooth();
				// Null when onStart triggered the request with nothing submitted, or after an
				// attempt finished. In that case only permissions and startUpLongTooth run.
				if (null != mLogingAccount) {
					loginView.showProgress();
					EventBusPublisher.register(LoginPresenter.this);
					// The timeout is armed before register is called, so an attempt that gets no
					// result still ends after 6000 ms.
					sendEmptyMessageDelay(MSG_REGISTER_TIMEOUT, 6000);
					MultiNetManager.instance().register(mLogingAccount);
				}
			}

			@Override
			public void requestPermissionsFail() {
			}

			@Override
			public int getPermissionsRequestCode() {
				return PERMISSION_REQUESTCODE;
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		submit(getView());
	}

	@Override
	public void onDestory() {
		// Leaves the bus in case an attempt is still running when the presenter is destroyed.
		EventBusPublisher.unregister(this);
		super.onDestory();
	}

	@Override
	public void handleMessage(Message msg) {
		LoginView view = getView();
		// A timeout that fires after the attempt ended finds mLogingAccount null and does nothing.
		if (null == view || null == mLogingAccount) {
			return;
		}
		switch (msg.what) {
			case MSG_REGISTER_TIMEOUT:
				registerFailed(view, R.string.authen_toast_info7);
				break;
			default:
				break;
		}
	}

	private void registerFinished(@NonNull LoginView view, @StringRes int messageRes) {
		// Cancelling the timeout keeps it from firing after a result has already ended the
		// attempt.
		removeMessage(MSG_REGISTER_TIMEOUT);
		EventBusPublisher.unregister(this);
		// From here on, late results and timeouts are ignored by their null checks.
		mLogingAccount = null;
		view.dismissProgress();
		UIUtils.toast(messageRes);
	}

	private void registerFailed(@NonNull LoginView view, @StringRes int messageRes) {
		if (null != mLogingAccount) {
			// A failed or timed-out attempt also drops the address from MultiNetManager before the
			// shared cleanup.
			MultiNetManager.instance().unregister(mLogingAccount.getAddress());
		}
		registerFinished(view, messageRes);
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onAcceptRegisterResultEvent(RegisterResultEvent resultEvent) {
		LoginView view = getView();
		SimpleAccount account = resultEvent.getAccount();
		// Results for any other account (address) are ignored. A failure's account comes without
		// its password, which MultiNetManager clears.
		if (null == view || null == mLogingAccount || !mLogingAccount.equals(account)) {
			return;
		}
		if (resultEvent.getEvent() == RegisterResultEvent.RegisterType.RegisterSuccess) {
			registerFinished(view, R.string.authen_toast_info6);
			// The account saved is the one carried by the success event.
			AccountUtils.saveAccount(account);
			view.startMainActivity();
		} else if (resultEvent.getEvent() == RegisterResultEvent.RegisterType.RegisterFailed) {
			// FailedCode.Error shows authen_toast_info4. Every other failed code shows
			// authen_toast_info5, the same message as a connection failure.
			if (resultEvent.getFailedCode() == RegisterResultEvent.FailedCode.Error) {
				registerFailed(view, R.string.authen_toast_info4);
			} else {
				registerFailed(view, R.string.authen_toast_info5);
			}
		}
		else if (resultEvent.getEvent() == RegisterResultEvent.RegisterType.ConnectionFailed) {
			registerFailed(view, R.string.authen_toast_info5);
		}
	}

}

/*
 * Coordinates a set of device accounts (keyed by address), moving each through connect, register
 * and keep-alive over DefaultProcessor, and publishes the outcomes as events. Public and package
 * methods only post Messages to one private HandlerThread. handleMessage dispatches them there to
 * the private handlers, so mAccounts and each account's connected, registered and counter fields
 * change on that single thread in posting order. Connection callbacks (syncConnection) and
 * protocol responses (sendResponse) enter through the same queue as register and unregister calls.
 * Results go out two ways: events to the application's publisher, and local broadcasts that start
 * or stop the keep-alive timer.
 */
package com.ralrarel.sdk.core;

import android.content.Intent;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.InnerAccount;
import com.ralrarel.sdk.beans.NetWorkType;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.core.protocol.PPCommand;
import com.ralrarel.sdk.core.protocol.PPResponse;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.ObtainAllAccountsEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent.RegisterType;
import com.ralrarel.sdk.event.RemovedAccountEvent;
import com.ralrarel.sdk.publisher.AbstractPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.ralrarel.sdk.core.PrivateConstant.AcceptResponse;
import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand;
import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand_Start;
import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand_Stop;
import static com.ralrarel.sdk.core.PrivateConstant.SendCommand;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_Add;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_ObtainAll;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_Removed;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_RemovedAll;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_ConnectFailed;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_Connected;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_Disconnected;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_KeepAlive;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_LTConnected;
import static com.ralrarel.sdk.core.PrivateConstant.SyncConnection_LTDisconnected;
import static com.ralrarel.sdk.core.PrivateConstant.SyncSingleAccount;

public class MultiNetManager implements Handler.HandlerCallBack {

	private static final String TAG = "MultiNetManager";
	private static final String mHandlerThreadName = "mHandlerThread" + "-" + TAG;

	private LocalBroadcastManager mLocalBroadcastManager = null;

	/**
	 * Address to account state. It is an ArrayMap, which is not synchronized, so it is read and
	 * written only from the handler-thread methods below and never directly from the posting
	 * methods.
	 */
	private Map<String, InnerAccount> mAccounts = null;

	private AbstractPublisher mPublisher = null;
	private HandlerThread mHandlerThread = null;
	private Handler mHandler = null;

	/**
	 * Read once from the application; only singleRegister passes it into new accounts, while
	 * register and autoRegister use the two-argument InnerAccount constructor.
	 */
	private boolean mAutoPnp = false;
	private String mAppVersion = "";
	private byte mDeviceType = 0;

	/**
	 * Holder idiom: the JVM initializes INSTANCE lazily and once, on the first call to instance(),
	 * so the constructor below (and its thread start) runs at most once.
	 */
	private static class NetManagerHolder {
		public static final MultiNetManager INSTANCE = new MultiNetManager();
	}

	public static MultiNetManager instance() {
		return NetManagerHolder.INSTANCE;
	}

	/**
	 * Expects AbstractApplication.getContext() to be ready, because the publisher, device type,
	 * pnp flag and broadcast manager all come from it. Starting the thread before building the
	 * Handler is required, since getLooper() needs a running HandlerThread.
	 */
	private MultiNetManager() {
		mAppVersion = Tools.getAppVersion();

		AbstractApplication app = AbstractApplication.getContext();
		mAutoPnp = app.autoPnp();
		mDeviceType = app.getDevieType();
		mPublisher = app.getPublisher();
		mAccounts = new ArrayMap<>();

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(app);
		mHandlerThread = new HandlerThread(mHandlerThreadName,
				Thread.NORM_PRIORITY);
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper(), this);
	}

	/**
	 * Every public entry point funnels through here; what selects the handler, arg1 the
	 * sub-action, and obj the payload, whose type each handler casts without checking.
	 */
	private void sendMessage(int what, int arg1, Object obj) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

	public void removeAllAccounts() {
		sendMessage(SyncAccount, SyncAccount_RemovedAll, null);
	}

	public void obtainAllAccounts() {
		sendMessage(SyncAccount, SyncAccount_ObtainAll, null);
	}

	/**
	 * With a null account it still posts a message with a null payload; syncSingleAccount then
	 * stops auto pnp and does nothing else.
	 */
	void singleRegister(String oldAddress, SimpleAccount account, boolean ifAutoRegister) {
		if (account != null) {
			final InnerAccount newAccount = new InnerAccount(account,
					ifAutoRegister, mAutoPnp);
			sendMessage(
					SyncSingleAccount,
					SyncAccount_Add,
					new SingleRegisterAccount(newAccount, oldAddress));
		} else {
			sendMessage(SyncSingleAccount, SyncAccount_Add, null);
		}
	}

	void singleUnregister(String oldAddress) {
		if (oldAddress != null) {
			sendMessage(SyncSingleAccount, SyncAccount_Removed, oldAddress);
		}
	}

	/**
	 * Each account becomes its own message, so five accounts are processed as five separate adds,
	 * in order. Null entries are not filtered here.
	 */
	public void autoRegister(SimpleAccount... accounts) {
		if (accounts != null) {
			for (SimpleAccount account : accounts) {
				sendMessage(SyncAccount, SyncAccount_Add, new InnerAccount(
						account, true));
			}
		}
	}

	public void register(SimpleAccount... accounts) {
		if (accounts != null) {
			for (SimpleAccount account : accounts) {
				sendMessage(SyncAccount, SyncAccount_Add, new InnerAccount(
						account, false));
			}
		}
	}

	/**
	 * Null addresses are skipped one by one, so unregister("a", null, "b") posts two removals.
	 */
	public void unregister(String... addresses) {
		if (addresses != null) {
			for (String address : addresses) {
				if (address != null) {
					sendMessage(SyncAccount, SyncAccount_Removed, address);
				}
			}
		}
	}

	/**
	 * The protocol ID rides in arg1, but the handler reads it again from the command itself.
	 */
	public void sendCommand(AbstractCommand command) {
		if (command != null) {
			sendMessage(SendCommand, command.getProtocolID(), command);
		}
	}

	public void startPnp() {
		sendMessage(PnpCommand, PnpCommand_Start, null);
	}

	public void stopPnp() {
		sendMessage(PnpCommand, PnpCommand_Stop, null);
	}

	/**
	 * Package-level overload that posts a connection status; the private syncConnection(Message)
	 * below consumes it on the handler thread.
	 */
	void syncConnection(int status, String address) {
		sendMessage(SyncConnection, status, address);
	}

	/**
	 * The address becomes msg.obj, the "status" that keep-alive handling tests for null. Only a
	 * non-null value makes the tick count misses, check timeouts and re-arm or stop the timer.
	 */
	public void checkKeepAlive(String address) {
		syncConnection(SyncConnection_KeepAlive, address);
	}

	void sendResponse(AbstractResponse response) {
		if (response != null) {
			sendMessage(AcceptResponse,
					response.getProtocolID(), response);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Any exception from a handler is caught and printed so it cannot escape the Looper and
		// end the handler thread; later messages still run.
		try {
			switch (msg.what) {
				case SyncAccount:
					syncAccount(msg);
					break;
				case SyncConnection:
					syncConnection(msg);
					break;
				case PnpCommand:
					controlPnp(msg);
					break;
				case SyncSingleAccount:
					syncSingleAccount(msg);
					break;
				case SendCommand:
					sendCommand(msg);
					break;
				case AcceptResponse:
					acceptResponse(msg);
					break;
				default:
					LogUtil.d(TAG, "handleMessage error message what");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void controlPnp(@NonNull Message msg) {
		switch (msg.arg1) {
			case PnpCommand_Start:
				PnpDiscoverProcessor.instance().startPnp();
				break;
			case PnpCommand_Stop:
				PnpDiscoverProcessor.instance().stopPnp();
				break;
			default:
				break;
		}
	}

	/**
	 * Declared to throw Exception because it calls DefaultProcessor and sendRegister, which can
	 * throw; handleMessage catches it.
	 */
	private void syncAccount(@NonNull Message msg) throws Exception {
		switch (msg.arg1) {
			case SyncAccount_Add:
				InnerAccount newAccount = (InnerAccount) msg.obj;
				// Only an account with a password takes part in connecting; one without a password
				// is stored but its connection is stopped (else branch).
				if (!TextUtils.isEmpty(newAccount.getPassword())) {
					// Computed before the new account is stored, so it reflects the map as it was.
					// The timer-start broadcast further down then fires only when the first
					// auto-registering account with a password appears.
					final boolean ifNotHasAutoRegisterAccount = !hasAutoRegisterAbleAccount();
					final String newAddress = newAccount.getAddress();
					InnerAccount oldAccount = mAccounts.get(newAddress);
					if (oldAccount == null) {
						mAccounts.put(newAddress, newAccount);
						LogUtil.d(TAG, "SyncAccount_Add : direct put the newAccount and connect : ", newAddress);
						DefaultProcessor.instance().connect(newAddress, false);
					} else {
						// Same account (by ifEquals) already known: keep the existing object and
						// its live state, and refresh only its pnp flag and alias.
						if (newAccount.ifEquals(oldAccount)) {
							oldAccount.setAutoPnp(newAccount.isAutoPnp())
									.setAlias(newAccount.getAlias());
							LogUtil.d(TAG, "SyncAccount_Add : update the oldAccount : ", newAddress);
							if (oldAccount.isRegistered()) {
								// A non-auto request for an already registered account gets an
								// immediate success event, with no new register round trip.
								if (!newAccount.isAutoRegister()) {
									RegisterResultEvent registerEvent = new RegisterResultEvent(RegisterType.RegisterSuccess,
											oldAccount.clone());
									publishMessage(registerEvent);
								} else {
									LogUtil.d(TAG, "SyncAccount_Add : oldAccount isRegistered no need notify : ", newAddress);
								}
							} else if (oldAccount.isConnected()) {
								LogUtil.d(TAG, "SyncAccount_Add : oldAccount isConnected and sendRegister : ", newAddress);
								oldAccount.setAutoRegister(newAccount.isAutoRegister());
								sendRegister(oldAccount);
							} else {
								LogUtil.d(TAG, "SyncAccount_Add : oldAccount isDisconnected and connect : ", newAddress);
								oldAccount.setAutoRegister(newAccount.isAutoRegister());
								DefaultProcessor.instance().connect(newAddress, false);
							}
						} else {
							// A different account on the same address replaces the old one;
							// connect(..., true), unlike the other calls here, passes true.
							mAccounts.put(newAddress, newAccount);
							LogUtil.d(TAG, "SyncAccount_Add : replace the oldAccount and connect : ", newAddress);
							DefaultProcessor.instance().connect(newAddress, true);
						}
					}
					if (newAccount.isAutoRegister() && ifNotHasAutoRegisterAccount) {
						publishLocalMessage(PrivateConstant.KeepAliveStartTimer_Action);
					}
				} else {
					final String newAddress = newAccount.getAddress();
					mAccounts.put(newAddress, newAccount);
					LogUtil.d(TAG, "SyncAccount_Add : direct put the noPassword newAccount : ", newAddress);
					DefaultProcessor.instance().stop(newAddress);
				}
				break;
			case SyncAccount_Removed:
				// stop is called even when the address was unknown; the removal event is published
				// only if an account was actually removed.
				final String removedAddress = (String) msg.obj;
				SimpleAccount removedAccount = mAccounts.remove(removedAddress);
				LogUtil.d(TAG, "SyncAccount_Removed : and stop : ", removedAddress);
				DefaultProcessor.instance().stop(removedAddress);
				if (removedAccount != null) {
					RemovedAccountEvent unregisterEvent = new RemovedAccountEvent(removedAccount);
					publishMessage(unregisterEvent);
				}
				break;
			case SyncAccount_RemovedAll:
				// Every address is stopped before the map is cleared; no removal events are
				// published for a bulk clear.
				if (mAccounts.size() > 0) {
					Set<String> keys = mAccounts.keySet();
					for (final String key : keys) {
						DefaultProcessor.instance().stop(key);
					}
					mAccounts.clear();
				}
				break;
			case SyncAccount_ObtainAll:
				// Publishes clones so listeners cannot change the live account state. An empty map
				// yields an event carrying null, not an empty list.
				if (mAccounts.size() > 0) {
					List<SimpleAccount> accounts = new ArrayList<>();
					Set<String> keys = mAccounts.keySet();
					for (final String key : keys) {
						accounts.add(mAccounts.get(key).clone());
					}
					ObtainAllAccountsEvent obtainAllAccountsEvent = new ObtainAllAccountsEvent(accounts);
					publishMessage(obtainAllAccountsEvent);
				} else {
					ObtainAllAccountsEvent obtainAllAccountsEvent = new ObtainAllAccountsEvent(null);
					publishMessage(obtainAllAccountsEvent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Stops auto pnp first, for every single-account message, including one whose payload is null.
	 */
	private void syncSingleAccount(@NonNull Message msg) throws Exception {
		PnpDiscoverProcessor.instance().stopAutoPnp();
		if (msg.obj != null) {
			if (msg.arg1 == SyncAccount_Add) {
				SingleRegisterAccount singleRegisterAccount = (SingleRegisterAccount) msg.obj;
				final String oldAddress = singleRegisterAccount.getOldAddress();
				InnerAccount newAccount = singleRegisterAccount.getNewAccount();
				// A changed address drops the old entry and stops its connection before the new
				// account is added, so the two addresses are never both live from this call.
				if (oldAddress != null && !oldAddress.equals(newAccount.getAddress())) {
					mAccounts.remove(oldAddress);
					LogUtil.d(TAG, "syncSingleAccount : remove and stop oldAddress: ", oldAddress);
					DefaultProcessor.instance().stop(oldAddress);
				}
				// Swaps the wrapper for the bare InnerAccount so that the cast in syncAccount's
				// Add branch succeeds; arg1 is already SyncAccount_Add.
				msg.obj = newAccount;
				syncAccount(msg);
			} else {
				// The removal case, where msg.obj is already the address String that syncAccount
				// expects.
				syncAccount(msg);
			}
		}
	}

	/**
	 * True only if some account is auto-registering and has a non-empty password; accounts without
	 * a password do not count.
	 */
	private boolean hasAutoRegisterAbleAccount() {
		if (mAccounts.size() > 0) {
			for (InnerAccount account : mAccounts.values()) {
				if (account != null && account.isAutoRegister() && !TextUtils.isEmpty(account.getPassword())) {
					return true;
				}
			}
		}
		return false;
	}

	private void syncConnection(@NonNull Message msg) throws Exception {
		switch (msg.arg1) {
			// The not-yet-connected check keeps a repeated connect callback from sending a second
			// register. lastRegisterTime is set here so the 7-second register timeout counts from
			// this connect.
			case SyncConnection_Connected:
				final String connectedAddress = (String) msg.obj;
				final InnerAccount connectedAccount = mAccounts
						.get(connectedAddress);
				if (connectedAccount != null && !connectedAccount.isConnected()
						&& !TextUtils.isEmpty(connectedAccount.getPassword())) {
					LogUtil.d(TAG, "SyncConnection_Connected : and sendRegister : ", connectedAddress);
					connectedAccount.setConnected(true)
							.resetMisKeepaliveTimes()
							.setLastRegisterTime(SystemClock.elapsedRealtime());
					sendRegister(connectedAccount);
				}
				break;
			case SyncConnection_ConnectFailed:
				final String connectFailedAddress = (String) msg.obj;
				final InnerAccount connectedFailedAccount = mAccounts
						.get(connectFailedAddress);
				// A connect failure counts only for an account not yet connected. A disconnect
				// (SyncConnection_Disconnected) counts only for an account that was connected.
				if (connectedFailedAccount != null && !connectedFailedAccount.isConnected()
						&& !TextUtils.isEmpty(connectedFailedAccount.getPassword())) {
					LogUtil.d(TAG, "SyncConnection_ConnectFailed : ", connectFailedAddress);
					processRegisterUnSuccessfully(connectedFailedAccount,
							RegisterType.ConnectionFailed, 0);
				}
				break;
			case SyncConnection_Disconnected:
				final String disconnectAddress = (String) msg.obj;
				final InnerAccount disconnectAccount = mAccounts
						.get(disconnectAddress);
				// Mirrors the connect-failure case but requires the account to be connected, so
				// only a real drop is reported; both report ConnectionFailed with code 0.
				if (disconnectAccount != null && disconnectAccount.isConnected()
						&& !TextUtils.isEmpty(disconnectAccount.getPassword())) {
					LogUtil.d(TAG, "SyncConnection_Disconnected : ", disconnectAddress);
					processRegisterUnSuccessfully(disconnectAccount,
							RegisterType.ConnectionFailed, 0);
				}
				break;
			case SyncConnection_LTConnected:
				LogUtil.d(TAG, "SyncConnection_LTConnected : sendRegister all disconnected LongTooth accounts");
				// Marks every matching disconnected auto-register account as connected and sends
				// its register. Unlike the single-address case, this branch does not check the
				// password.
				for (InnerAccount account : mAccounts.values()) {
					if (account != null && Tools.isLongTooth(account.getAddress())
							&& account.isAutoRegister() && !account.isConnected()) {
						account.setConnected(true).resetMisKeepaliveTimes()
								.setLastRegisterTime(SystemClock.elapsedRealtime());
						sendRegister(account);
					}
				}
				break;
			case SyncConnection_LTDisconnected:
				LogUtil.d(TAG, "SyncConnection_LTDisconnected : disconnect all LongTooth accounts");
				for (InnerAccount account : mAccounts.values()) {
					if (account != null && Tools.isLongTooth(account.getAddress())
							&& !TextUtils.isEmpty(account.getPassword()) && account.isConnected()) {
						processRegisterUnSuccessfully(account,
								RegisterType.ConnectionFailed, 0);
					}
				}
				break;
			// One tick walks every auto-register account with a password. Registered accounts get
			// a keep-alive, connected but unregistered ones are checked for register timeout, and
			// the rest are reconnected.
			case SyncConnection_KeepAlive:
				boolean ifExistAutoRegisterAccount = false;
				for (InnerAccount account : mAccounts.values()) {
					if (account != null && account.isAutoRegister()
							&& !TextUtils.isEmpty(account.getPassword())) {
						ifExistAutoRegisterAccount = true;
						final String address = account.getAddress();
						if (account.isRegistered()) {
							sendKeepaliveCMD(account, msg.obj);
						} else if (account.isConnected()) {
							checkRegisterTimeout(account, msg.obj);
						} else {
							DefaultProcessor.instance().connect(address, false);
						}
					}
				}
				// Only a tick with a non-null status re-arms the timer, or stops it when no
				// auto-register account remains.
				if (msg.obj != null) {
					if (ifExistAutoRegisterAccount) {
						publishLocalMessage(PrivateConstant.KeepAliveStartTimer_Action);
					} else {
						publishLocalMessage(PrivateConstant.KeepAliveStopTimer_Action);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * With a null status it never times out. Example: lastRegisterTime 10000 ms, now 16999 gives
	 * 6999 and no timeout; at 17000 the difference reaches 7000, so the account fails and an
	 * auto-register account reconnects with true.
	 */
	private boolean checkRegisterTimeout(@NonNull InnerAccount account, Object status) {
		if (status == null) {
			return false;
		}
		final long lastRegisterTime = account.getLastRegisterTime();
		final boolean itIsTimeout = ((SystemClock.elapsedRealtime() - lastRegisterTime) >= 7000L);
		if (itIsTimeout) {
			LogUtil.d(TAG, "SyncConnection_KeepAlive : Connected & checkRegisterTimeout : ", account.getAddress());
			processRegisterUnSuccessfully(account, RegisterType.RegisterFailed, 0);
			if (account.isAutoRegister()) {
				DefaultProcessor.instance().connect(account.getAddress(), true);
			}
		}
		return itIsTimeout;
	}

	/**
	 * Shared failure path. Both flags are cleared first, then the path splits on isAutoRegister
	 * read at this point. A one-shot account loses its password and pnp flag, its connection
	 * stops, and a public result event is published. Once its password is gone, the password
	 * checks above skip it. An auto-register account keeps its password, so later keep-alive ticks
	 * reconnect it; on WIFI with auto pnp on it also starts pnp discovery.
	 */
	private void processRegisterUnSuccessfully(@NonNull InnerAccount account, @NonNull RegisterType type, int code) {
		account.setConnected(false)
				.setRegistered(false);
		if (!account.isAutoRegister()) {
			account.setPassword(null)
					.setAutoPnp(false);
			DefaultProcessor.instance().stop(account.getAddress());
			RegisterResultEvent event = new RegisterResultEvent(type, code, account.clone());
			publishMessage(event);
		} else {
			if (account.isAutoPnp() && Tools.checkNetWorkType() == NetWorkType.WIFI) {
				LogUtil.d(TAG, "processRegisterUnSuccessfully : try auto pnp ", account.getAddress());
				PnpDiscoverProcessor.instance().startAutoPnp(account);
			}
		}
		// Published for both kinds of account, so listeners of this event also see auto-register
		// failures that produce no RegisterResultEvent.
		AlwaysRegisterResultEvent event = new AlwaysRegisterResultEvent(new RegisterResultEvent(type, code, account.clone()));
		publishMessage(event);
	}

	private void sendCommand(@NonNull Message msg) throws Exception {
		AbstractCommand command = (AbstractCommand) msg.obj;
		// Commands are dropped without notice when the address is empty, the account is unknown or
		// it is not connected. A connected but unregistered account is then dropped in
		// sendOtherCMD.
		if (command == null || TextUtils.isEmpty(command.getAddress())) {
			return;
		}
		String address = command.getAddress();
		int protocolID = command.getProtocolID();
		InnerAccount account = mAccounts.get(address);
		if (account == null) {
			LogUtil.d(TAG, "sendCommand : no account : ", address);
			return;
		}
		if (!account.isConnected()) {
			LogUtil.d(TAG, "sendCommand : disconnected : ", address);
			return;
		}
		// Register, crypt info, keep-alive and keep-alive-timeout consult commands are issued only
		// by this class, so a caller's copy of them is logged and discarded.
		switch (protocolID) {
			// protocols managed internally must not be sent from outside
			case PPCommand.CMD_IDP_TO_MFCB_REGISTER:
			case PPCommand.CMD_UNIT_TO_MFCB_CRYPT_INFO:
			case PPCommand.CMD_IDP_TO_MFCB_KEEP_ALIVE:
			case PPCommand.CMD_CONSULT_KEEP_ALIVE_TIMEOUT: {
				LogUtil.d(TAG, "sendCommand : Prevent Outside Driect Opreation Registration Protocol : ", address);
				break;
			}

			default: {
				sendOtherCMD(account, command);
				break;
			}
		}
	}

	/**
	 * Carries the account's credentials plus the device type and app version captured in the
	 * constructor.
	 */
	private void sendRegister(@NonNull InnerAccount account) throws Exception {
		PPCommand.PPRegisterCMD cmd = new PPCommand.PPRegisterCMD(account.getAddress(),
				account.getUsername(), account.getPassword(), mDeviceType, mAppVersion);
		LogUtil.d(TAG, "sendRegister : ", account.getAddress(), " : ", account.getUsername());
		DefaultProcessor.instance().send(cmd);
	}

	/**
	 * With a non-null status it first checks the miss limit and, if reached, fails the account
	 * without sending. Otherwise it adds one miss before sending. processKeepaliveACK resets the
	 * count, so only unanswered ticks accumulate. A null status sends a keep-alive without
	 * counting.
	 */
	private void sendKeepaliveCMD(@NonNull InnerAccount account, Object status) throws Exception {
		if (status != null && checkKeepAliveTimeout(account)) {
			return;
		}
		if (status != null) {
			account.plusMisKeepaliveTimes(1L);
		}
		sendOtherCMD(account, new PPCommand.PPKeepAliveCMD(
				account.getAddress()));
	}

	private boolean checkKeepAliveTimeout(@NonNull InnerAccount account) {
		// The limit is compared with >=, so the tick that finds the count equal to
		// PrivateConstant.misKeepAliveTimes is the one that fails the account.
		final boolean itIsTimeout = (account.getMisKeepAliveTimes() >= PrivateConstant.misKeepAliveTimes);
		if (itIsTimeout) {
			LogUtil.d(TAG, "SyncConnection_KeepAlive : Registered & checkKeepAliveTimeout : ", account.getAddress());
			processRegisterUnSuccessfully(account, RegisterType.RegisterFailed, 0);
			if (account.isAutoRegister()) {
				DefaultProcessor.instance().connect(account.getAddress(), true);
			}
		}
		return itIsTimeout;
	}

	private void sendOtherCMD(@NonNull InnerAccount account, @NonNull AbstractCommand command) throws Exception {
		// Stamps the account's username onto the command before sending; nothing is sent for an
		// account that is not registered.
		if (account.isRegistered()) {
			command.setUsername(account.getUsername());
			DefaultProcessor.instance().send(command);
		} else {
			LogUtil.d(TAG, "sendOtherCMD find the account is unregister : ", account.getAddress());
		}
	}

	private void acceptResponse(@NonNull Message msg) throws Exception {
		AbstractResponse response = (AbstractResponse) msg.obj;
		if (response == null) {
			return;
		}
		String address = response.getAddress();
		int protocolID = response.getProtocolID();
		InnerAccount account = mAccounts.get(address);
		// Responses for unknown or disconnected addresses are dropped before any protocol
		// handling.
		if (account == null || !account.isConnected()) {
			return;
		}
		switch (protocolID) {
			case PPResponse.ACK_MFCB_TO_UNIT_KEEP_ALIVE: {
				processKeepaliveACK(account, response);
				break;
			}
			case PPResponse.ACK_MFCB_TO_UNIT_REGISTER: {
				processRegister(account, response);
				break;
			}
			// ignored responses
			case PPResponse.ACK_MFCB_TO_UNIT_CRYPT_INFO:
			case PPResponse.ACK_CONSULT_KEEP_ALIVE_TIMEOUT: {
				break;
			}
			case PPResponse.EVT_MFCB_TO_UNIT_RESTART_REGISTER: {
				processRestartRegisterACK(account, response);
				break;
			}

			default: {
				processOtherACK(account, response);
				break;
			}

		}
	}

	private void processRegister(@NonNull InnerAccount account, @NonNull AbstractResponse response) {
		// Casts without checking, so a register ACK must arrive as PPResponse.PPRegisterACK.
		// registerStatus 1 means success; any other value fails with registerFailedCode, and a
		// missing body fails with code 0.
		PPResponse.RegisterACK registerACK = ((PPResponse.PPRegisterACK)response).registerACK;
		final String address = account.getAddress();
		if (registerACK != null) {
			if (registerACK.registerStatus == 1) {
				LogUtil.d(TAG, "processRegister : register success : setAutoRegister = true : ", address);
				// A repeated success ACK for an already registered account is ignored, so the
				// consults and events run once per registration.
				if (!account.isRegistered()) {
					// Both values are read before the account is forced to auto-register. The
					// original flag decides whether the public success event is published, and the
					// map check decides whether the keep-alive timer must be started.
					final boolean isAutoRegister = account.isAutoRegister();
					boolean ifNotHasAutoRegisterAccount = !hasAutoRegisterAbleAccount();
					account.setRegistered(true)
							.setAutoRegister(true)
							.setLastRegisterTime(SystemClock.elapsedRealtime());
					// After success, keep-alive and crypt are consulted for the address; their
					// ACKs are ignored in acceptResponse.
					DefaultProcessor.instance().consultKeepAlive(account.getAddress());
					DefaultProcessor.instance().consultCrypt(account.getAddress());
					if (ifNotHasAutoRegisterAccount) {
						publishLocalMessage(PrivateConstant.KeepAliveStartTimer_Action);
					}
					RegisterResultEvent event = new RegisterResultEvent(RegisterType.RegisterSuccess, account.clone());
					if (!isAutoRegister) {
						publishMessage(event);
					}
					AlwaysRegisterResultEvent alwaysRegisterResultEvent = new AlwaysRegisterResultEvent(event);
					publishMessage(alwaysRegisterResultEvent);
				}
			} else {
				processRegisterUnSuccessfully(account, RegisterType.RegisterFailed, registerACK.registerFailedCode);
			}
		} else {
			processRegisterUnSuccessfully(account, RegisterType.RegisterFailed, 0);
		}
	}

	private void processRestartRegisterACK(@NonNull InnerAccount account, @NonNull AbstractResponse response) {
		// Only a registered auto-register account is failed and reconnected with true; any other
		// account only logs.
		if (account.isRegistered() && account.isAutoRegister()) {
			processRegisterUnSuccessfully(account, RegisterType.RegisterFailed, 0);
			DefaultProcessor.instance().connect(account.getAddress(), true);
		} else {
			LogUtil.d(TAG, "processRestartRegisterACK : the account is unregister || disable autoRegister : ", account.getAddress());
		}
	}

	private void processKeepaliveACK(@NonNull InnerAccount account, @NonNull AbstractResponse response) {
		// Resetting the miss counter on each ACK is what keeps sendKeepaliveCMD from reaching the
		// miss limit.
		if (account.isRegistered()) {
			account.resetMisKeepaliveTimes();
		} else {
			LogUtil.d(TAG, "processKeepaliveACK : the account is unregister : ", account.getAddress());
		}
	}

	/**
	 * Responses to commands are passed straight to the publisher, but only while the account is
	 * registered.
	 */
	private void processOtherACK(@NonNull InnerAccount account, @NonNull AbstractResponse response) {
		if (account.isRegistered()) {
			publishMessage(response);
		} else {
			LogUtil.d(TAG, "processOtherACK : the account is unregister : ", account.getAddress());
		}
	}

	private void publishLocalMessage(@NonNull String action) {
		publishLocalMessage(action, null);
	}

	/**
	 * Local-only broadcast within this app; the optional payload travels under the
	 * "LocalBroadcast_Data" extra. Every call in this class passes none.
	 */
	private void publishLocalMessage(@NonNull String action, Serializable obj) {
		final Intent localBroadCastIntent = new Intent(action);
		if (obj != null) {
			localBroadCastIntent.putExtra("LocalBroadCast_Data", obj);
		}
		mLocalBroadcastManager.sendBroadcast(localBroadCastIntent);
	}

	/**
	 * With no publisher from the application, events are silently dropped.
	 */
	private void publishMessage(@NonNull Object msg) {
		if (mPublisher != null) {
			mPublisher.publish(msg);
		}
	}

	/**
	 * Message payload for singleRegister, pairing the account to add with the address it may
	 * replace; oldAddress may be null, meaning nothing is replaced.
	 */
	private final class SingleRegisterAccount {
		private InnerAccount newAccount;
		private String oldAddress;

		public SingleRegisterAccount(@NonNull InnerAccount newAccount, String oldAddress) {
			this.newAccount = newAccount;
			this.oldAddress = oldAddress;
		}

		public String getOldAddress() {
			return oldAddress;
		}

		public InnerAccount getNewAccount() {
			return newAccount;
		}
	}

}

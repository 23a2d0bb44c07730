/*
 * Moves account changes, command sends and PNP start or stop requests onto one dedicated
 * HandlerThread and forwards them to MultiNetManager. The public methods only post messages coded
 * with PrivateConstant values. handleMessage runs them one at a time on that thread, which is the
 * only place mCurrentAccount is read or written, so there is no lock. Auto-PNP results come in
 * through autoPnpRegister and replace the current account only if the account that started the
 * discovery is still current.
 */
package com.ralrarel.sdk.core;

import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.beans.InnerAccount;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.utils.Handler;
import com.ralrarel.sdk.utils.LogUtil;

import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand;
import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand_Start;
import static com.ralrarel.sdk.core.PrivateConstant.PnpCommand_Stop;
import static com.ralrarel.sdk.core.PrivateConstant.SendCommand;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_Add;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_AddAutoPnp;
import static com.ralrarel.sdk.core.PrivateConstant.SyncAccount_Removed;

public final class SingleNetManager implements Handler.HandlerCallBack {

    private final static String TAG = "SingleNetManager";
    private static final String mHandlerThreadName = "mHandlerThread-SingleNetManager";

    /**
     * The thread must be started before getLooper(), which returns null for a thread that is not
     * alive; the handler is then bound to that looper so handleMessage runs on it.
     */
    private SingleNetManager() {
        mHandlerThread = new HandlerThread(mHandlerThreadName, Thread.NORM_PRIORITY);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    private static class NetManagerHolder {
        public static final SingleNetManager INSTANCE = new SingleNetManager();
    }

    public static SingleNetManager instance() {
        return NetManagerHolder.INSTANCE;
    }

    /**
     * Holds the single registered account; it is accessed only on mHandlerThread.
     */
    private SimpleAccount mCurrentAccount = null;
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;

    /**
     * Posts asynchronously and returns at once; if the handler is null, the request is silently
     * dropped.
     */
    private void sendMessage(int what, int arg1, Object obj) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * A null account is ignored. The InnerAccount wrapper records that this registration was
     * automatic.
     */
    public void autoRegister(SimpleAccount account) {
        if (account != null) {
            sendMessage(SyncAccount, SyncAccount_Add, new InnerAccount(account, true));
        }
    }

    public void register(SimpleAccount account) {
        if (account != null) {
            sendMessage(SyncAccount, SyncAccount_Add, new InnerAccount(account, false));
        }
    }

    /**
     * On the handler thread this does nothing when no account is registered.
     */
    public void unregister() {
        sendMessage(SyncAccount, SyncAccount_Removed, null);
    }

    public void sendCommand(AbstractCommand cmd) {
        if (cmd != null) {
            sendMessage(SendCommand, 0, cmd);
        }
    }

    public void startPnp() {
        sendMessage(PnpCommand, PnpCommand_Start, null);
    }

    public void stopPnp() {
        sendMessage(PnpCommand, PnpCommand_Stop, null);
    }

    @Override
    public void handleMessage(Message msg) {
        String address = null;
        switch (msg.what) {
            // The target address is taken from the account that is current when the message is
            // handled, not when it was posted; with no account, the command is dropped.
            case SendCommand: {
                AbstractCommand cmd = (AbstractCommand) msg.obj;
                if (mCurrentAccount != null) {
                    address = mCurrentAccount.getAddress();
                    cmd.setAddress(address);
                    MultiNetManager.instance().sendCommand(cmd);
                }
            }
            break;
            case SyncAccount: {
                switch (msg.arg1) {
                    case SyncAccount_Add: {
                        InnerAccount innerAccount = (InnerAccount) msg.obj;
                        String oldAddress = null;
                        if (mCurrentAccount != null) {
                            oldAddress = mCurrentAccount.getAddress();
                        }
                        // The old address is passed so MultiNetManager can replace the previous
                        // registration; it is null on a first registration.
                        mCurrentAccount = innerAccount;
                        boolean isAutoRegister = innerAccount.isAutoRegister();
                        MultiNetManager.instance().singleRegister(oldAddress, mCurrentAccount, isAutoRegister);
                    }
                    break;
                    case SyncAccount_Removed: {
                        if (mCurrentAccount != null) {
                            address = mCurrentAccount.getAddress();
                            MultiNetManager.instance().singleUnregister(address);
                            mCurrentAccount = null;
                        }
                    }
                    break;
                    case SyncAccount_AddAutoPnp: {
                        AutoPnpCombAccount autoPnpCombAccount = (AutoPnpCombAccount) msg.obj;
                        SimpleAccount other = autoPnpCombAccount.getOther();
                        SimpleAccount pnpResultAccount = autoPnpCombAccount.getAccount();
                        long otherCreateTime = other.getCreateTimeMillis();
                        // The auto-PNP result applies only if its originating account still
                        // matches the current one by ifEquals and by creation time. For example,
                        // if discovery started for an account created at time t1 and that account
                        // was registered again at t2, the result that carries t1 is ignored.
                        if (mCurrentAccount != null && mCurrentAccount.ifEquals(other) && mCurrentAccount.getCreateTimeMillis() == otherCreateTime) {
                            if (pnpResultAccount != null) {
                                if (!mCurrentAccount.ifEquals(pnpResultAccount)) {
                                    LogUtil.d(TAG, "SyncAccount_AddAutoPnp : unregister other : and register auto pnp account : ", pnpResultAccount.getAddress());
                                    String oldAddress = mCurrentAccount.getAddress();
                                    mCurrentAccount = pnpResultAccount;
                                    // A differing discovered account replaces the current one and
                                    // is registered with the auto flag set; in the two branches
                                    // below, singleRegister receives nulls and false instead.
                                    MultiNetManager.instance().singleRegister(oldAddress, mCurrentAccount, true);
                                } else {
                                    LogUtil.d(TAG, "SyncAccount_AddAutoPnp : auto pnp result account ifEquals current : and do nothing");
                                    MultiNetManager.instance().singleRegister(null, null, false);
                                }
                            } else {
                                LogUtil.d(TAG, "SyncAccount_AddAutoPnp : auto pnp result account = null: and do nothing");
                                MultiNetManager.instance().singleRegister(null, null, false);
                            }
                        } else {
                            LogUtil.d(TAG, "SyncAccount_AddAutoPnp : other not macth mCurretAccount, and ignore auto pnp result");
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            // Start and stop are forwarded in the order they were posted, because one thread
            // handles all messages.
            case PnpCommand: {
                switch (msg.arg1) {
                    case PnpCommand_Start: {
                        MultiNetManager.instance().startPnp();
                    }
                    break;
                    case PnpCommand_Stop: {
                        MultiNetManager.instance().stopPnp();
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Called from PnpDiscoverProcessor.processPnpResult. The account is null when discovery found
     * nothing or WiFi was lost.
     */
    void autoPnpRegister(SimpleAccount account, @NonNull SimpleAccount other) {
        sendMessage(SyncAccount, SyncAccount_AddAutoPnp, new AutoPnpCombAccount(account, other));
    }

    /**
     * Pairs the discovered account, which may be null, with the originating account for the
     * SyncAccount_AddAutoPnp message.
     */
    private static final class AutoPnpCombAccount {
        private SimpleAccount account;
        private SimpleAccount other;

        public AutoPnpCombAccount(SimpleAccount account, @NonNull SimpleAccount other) {
            super();
            this.account = account;
            this.other = other;
        }

        public SimpleAccount getAccount() {
            return account;
        }

        public SimpleAccount getOther() {
            return other;
        }
    }
}

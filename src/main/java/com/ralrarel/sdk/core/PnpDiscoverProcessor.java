/*
 * Finds a device on the local WiFi network over UDP and reads back an account from its reply. A
 * worker broadcasts a discovery frame, waits for an acknowledgement frame, and decodes a username
 * and password from it into a SimpleAccount. There are two independent slots, each with its own
 * lock and current-runnable field. In the manual slot the result is published as an event; in the
 * auto slot it goes to SingleNetManager.autoPnpRegister together with the account that started it.
 * Both slots share one single-thread executor, so a run in one slot waits for any queued or
 * running run in the other.
 */
package com.ralrarel.sdk.core;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.NetWorkType;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.protocol.FrameHead;
import com.ralrarel.sdk.core.protocol.PPCommand;
import com.ralrarel.sdk.core.protocol.PPResponse;
import com.ralrarel.sdk.event.PnpDiscoverResultEvent;
import com.ralrarel.sdk.publisher.AbstractPublisher;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PnpDiscoverProcessor {

    private final static String TAG = "PnpDiscoverProcessor";

    /**
     * The publisher is taken from the application context once here, so the application context
     * must exist before the first call to instance().
     */
    private PnpDiscoverProcessor() {
        mPublisher = AbstractApplication.getContext().getPublisher();
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }

    /**
     * The instance is created lazily by the holder class the first time this is called, relying on
     * class-initialization thread safety.
     */
    static PnpDiscoverProcessor instance() {
        return PnpDiscoverProcessorHolder.INSTANCE;
    }

    /**
     * Guards mPnpRunnable; processPnpResult takes this lock for results whose other account is
     * null.
     */
    private Object mPnpLock = new Object();
    /**
     * The current manual run. Its identity is compared against the runnable in a result, so
     * results from replaced or stopped runs are dropped.
     */
    private PnpDiscoverRunnable mPnpRunnable = null;

    private Object mAutoPnpLock = new Object();
    /**
     * The current auto run. It is cleared on stop or when its result is handled, and while it is
     * set, further startAutoPnp calls are ignored.
     */
    private PnpDiscoverRunnable mAutoPnpRunnable = null;

    /**
     * Shared by both slots. Runs execute one after another in submission order, never in parallel.
     */
    private Executor mSingleThreadPool = null;
    private AbstractPublisher mPublisher = null;

    /**
     * The call returns at once; the slot check happens later on FixedThreadPool. If an auto run is
     * already in progress, this request and its other account are ignored rather than replacing
     * it.
     */
    void startAutoPnp(@NonNull final SimpleAccount other) {
        FixedThreadPool.instance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mAutoPnpLock) {
                    if (mAutoPnpRunnable == null) {
                        mAutoPnpRunnable = new PnpDiscoverRunnable(other);
                        mSingleThreadPool.execute(mAutoPnpRunnable);
                    }
                }
            }
        });
    }

    /**
     * Only raises the stop flag. The runnable leaves its loop at its next check, and because isRun
     * is then false it reports no result.
     */
    void stopAutoPnp() {
        FixedThreadPool.instance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mAutoPnpLock) {
                    if (mAutoPnpRunnable != null) {
                        mAutoPnpRunnable.stop();
                        mAutoPnpRunnable = null;
                    }
                }
            }
        });
    }

    /**
     * Restarts discovery: any previous manual run is flagged to stop and replaced, so only the
     * newest run can publish a result.
     */
    void startPnp() {
        FixedThreadPool.instance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPnpLock) {
                    if (mPnpRunnable != null) {
                        mPnpRunnable.stop();
                        mPnpRunnable = null;
                    }
                    mPnpRunnable = new PnpDiscoverRunnable(null);
                    mSingleThreadPool.execute(mPnpRunnable);
                }
            }
        });
    }

    void stopPnp() {
        FixedThreadPool.instance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPnpLock) {
                    if (mPnpRunnable != null) {
                        mPnpRunnable.stop();
                        mPnpRunnable = null;
                    }
                }
            }
        });
    }

    /**
     * Called on the executor thread when a run finishes. The lock is chosen by whether other is
     * null, matching the slot that produced the result, so a result is only handled while it still
     * belongs to the current run of its slot.
     */
    private void processPnpResult(@NonNull PNPResult result) {
        synchronized (result.getOther() == null ? mPnpLock : mAutoPnpLock) {
            Runnable runnable = result.getRunnable();
            SimpleAccount other = result.getOther();
            SimpleAccount account = result.getAccount();
            if (other == null) {
                if (runnable == mPnpRunnable) {
                    // The account may be null when nothing was found or WiFi was lost, and the
                    // event is still published in that case.
                    PnpDiscoverResultEvent event = new PnpDiscoverResultEvent(account);
                    mPublisher.publish(event);
                    mPnpRunnable.stop();
                    mPnpRunnable = null;
                }
            } else {
                if (runnable == mAutoPnpRunnable) {
                    // The slot is cleared before the hand-off, so a new startAutoPnp can begin at
                    // once; the registration itself is queued on SingleNetManager's handler
                    // thread.
                    mAutoPnpRunnable = null;
                    SingleNetManager.instance().autoPnpRegister(account, other);
                }
            }
        }
    }

    /**
     * The target can be overridden by a system property; the default is the limited broadcast
     * address.
     */
    private static final String broadCastAddress = System.getProperty("ralrarel.pnp.broadcast", "255.255.255.255");
    /**
     * The worst case is about 10 × (500 ms receive timeout + 200 ms sleep) = 7 seconds before a
     * run gives up.
     */
    private static final int MAX_PNP_COUNT = 10;
    private static final int PNP_WAIT_TIME_MILLS = 500;

    /**
     * Builds one datagram: a FrameHeadLen-byte head followed by the discovery payload, which is
     * copied into the array returned by buildFrameByteArray starting at offset FrameHeadLen.
     */
    private static byte[] buildPnpDiscoverCommand(byte pnpUnitType, byte pnpUnitSubType) throws Exception {
        PPCommand.PPPnpDiscverCMD pnpCmd = new PPCommand.PPPnpDiscverCMD(broadCastAddress, pnpUnitType, pnpUnitSubType);
        byte[] payload = pnpCmd.getData();
        FrameHead frameHead = new FrameHead(PPCommand.EVT_UNIT_PNP_DISCOVER, null, payload == null ? 0 : payload.length, false);
        byte[] frame = frameHead.buildFrameByteArray();
        // A null payload was given length 0 above, so this check also skips the copy in that case.
        if (frameHead.getPayLoadLength() > 0) {
            System.arraycopy(payload, 0, frame, PrivateConstant.FrameHeadLen, payload.length);
        }
        return frame;
    }

    /**
     * Returns null unless the head is valid, its event type is the PNP ACK, the declared payload
     * is longer than 2 bytes, and the received bytes cover it. For example, a 60-byte datagram
     * that declares a 30-byte payload has only 60 − 40 = 20 payload bytes, so it yields null. The
     * caller guarantees at least FrameHeadLen + 2 bytes, which keeps the head copy in bounds.
     */
    private static SimpleAccount processPnpDiscoverACK(@NonNull byte[] data, @NonNull String address) throws Exception {
        byte[] head = new byte[PrivateConstant.FrameHeadLen];
        System.arraycopy(data, 0, head, 0, head.length);
        FrameHead frameHead = FrameHead.checkFrameHead(head, head.length);
        if (frameHead != null && frameHead.getEventType() == PPResponse.EVT_UNIT_PNP_ACK && frameHead.getPayLoadLength() > 2) {
            byte[] payload = new byte[frameHead.getPayLoadLength()];
            if ((data.length - PrivateConstant.FrameHeadLen) >= frameHead.getPayLoadLength()) {
                System.arraycopy(data, PrivateConstant.FrameHeadLen, payload, 0, frameHead.getPayLoadLength());
                PPResponse.PPPnpDiscoverACK pnpDiscoverACK = new PPResponse.PPPnpDiscoverACK(address);
                pnpDiscoverACK.setData(payload);
                PPResponse.PnpDiscoverACK pnpack = pnpDiscoverACK.pnpDiscoverACK;
                if (pnpack != null && pnpack.isCorrect()) {
                    // Both fields are decoded with the lengths the ACK itself carries, and an
                    // account is built only if both are non-empty.
                    String username = ObbefenPPUtils.UTF8ByteToString(pnpack.phoneNumber, pnpack.phoneNumberLen);
                    String password = ObbefenPPUtils.UTF8ByteToString(pnpack.password, pnpack.passwordLen);
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        SimpleAccount account = new SimpleAccount(username, password, address);
                        return account;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A single discovery attempt with up to MAX_PNP_COUNT rounds. Other is null for a manual run
     * and holds the originating account for an auto run.
     */
    private static final class PnpDiscoverRunnable implements Runnable {
        /**
         * Volatile so that stop() called from another thread is seen by the loop and the final
         * check without locking.
         */
        private volatile boolean isRun = true;
        private SimpleAccount other = null;

        public PnpDiscoverRunnable(SimpleAccount other) {
            super();
            this.isRun = true;
            this.other = other;
        }

        public void stop() {
            this.isRun = false;
        }

        @Override
        public void run() {
            AbstractApplication context = AbstractApplication.getContext();
            byte pnpUnitType = context.getPnpUnitType();
            byte pnpUnitSubType = context.getPnpUnitSubType();
            int port = context.getIPV4Port();
            DatagramSocket s = null;
            SimpleAccount resultAccount = null;
            int nCount = 0;
            // The network type is checked before the first round and again after each round while
            // running, so the loop ends as soon as the device is off WiFi and never starts if it
            // is off WiFi already.
            NetWorkType nwt = Tools.checkNetWorkType();

            while (isRun && nCount < MAX_PNP_COUNT && nwt == NetWorkType.WIFI) {
                nCount++;
                try {
                    LogUtil.i(TAG, "UDP PNP : start pnp for the times = ", nCount);
                    byte[] pnpDiscoverCommand = buildPnpDiscoverCommand(pnpUnitType, pnpUnitSubType);
                    InetAddress broadcastAddr = InetAddress.getByName(broadCastAddress);
                    DatagramPacket outPacket = new DatagramPacket(pnpDiscoverCommand, pnpDiscoverCommand.length, broadcastAddr, port);
                    // A fresh socket is used for every round and closed in finally, so a timed-out
                    // round leaves no open socket behind.
                    s = new DatagramSocket();
                    s.setSoTimeout(PNP_WAIT_TIME_MILLS);
                    s.send(outPacket);
                    // Replies longer than 1024 bytes are truncated; inPacket.getLength() reports
                    // how many bytes were kept.
                    byte[] buffer = new byte[1024];
                    DatagramPacket inPacket = new DatagramPacket(buffer, buffer.length);
                    s.receive(inPacket);
                    // The flag is checked again after the blocking receive, so a run stopped
                    // during the wait does not parse the reply.
                    if (isRun && inPacket.getLength() >= (PrivateConstant.FrameHeadLen + 2)) {
                        // Trimming to the received length makes the payload-length check in
                        // processPnpDiscoverACK compare against real data, not the whole buffer.
                        resultAccount = processPnpDiscoverACK(Arrays.copyOf(buffer, inPacket.getLength()), inPacket.getAddress().getHostAddress());
                        if (resultAccount != null) {
                            LogUtil.i(TAG, "UDP PNP : username = ", resultAccount.getUsername(), " :password = ", "******", " :address = ", resultAccount.getAddress());
                            break;
                        }
                    } else {
                        LogUtil.i(TAG, "UDP PNP : received pack len < FrameHeadLen + 2 or thread is stop!");
                    }
                } catch (Exception e) {
                    // receive timeout or send failure: try again on the next round
                } finally {
                    if (s != null) {
                        if (!s.isClosed()) {
                            try {
                                s.close();
                            } catch (Exception e1) {

                            }
                        }
                    }
                    // Finally runs even on the break after a successful reply, so the network is
                    // checked once more before the result is built.
                    if (isRun) {
                        nwt = Tools.checkNetWorkType();
                    }
                }
                // Pause between rounds; a successful break skips it.
                SystemClock.sleep(200);
            }
            if (isRun) {
                // If the last network check was not WiFi, the account is discarded and null is
                // reported, for example when WiFi dropped in the same round the reply arrived.
                PNPResult result = new PNPResult(this, nwt == NetWorkType.WIFI ? resultAccount : null, other);
                PnpDiscoverProcessor.instance().processPnpResult(result);
            } else {
                LogUtil.i(TAG, "UDP PNP : this udp pnp runnable is stop and do nothing!");
            }
        }
    }

    /**
     * Carries the finishing runnable, used for the identity check, together with the found account
     * and the originating account.
     */
    private static class PNPResult {
        private Runnable runnable;
        private SimpleAccount other;
        private SimpleAccount account;

        public PNPResult(@NonNull Runnable runnable, SimpleAccount account, @NonNull SimpleAccount other) {
            super();
            this.runnable = runnable;
            this.account = account;
            this.other = other;
        }

        public Runnable getRunnable() {
            return runnable;
        }

        public SimpleAccount getAccount() {
            return account;
        }

        public SimpleAccount getOther() {
            return other;
        }
    }

    private static final class PnpDiscoverProcessorHolder {
        public static final PnpDiscoverProcessor INSTANCE = new PnpDiscoverProcessor();
    }
}

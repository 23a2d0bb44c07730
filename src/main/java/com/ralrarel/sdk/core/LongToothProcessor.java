/*
 * Carries encrypted frames between this SDK and remote peers over the LongTooth library, keyed by
 * a crypto token that doubles as the remote LongTooth id. Outgoing commands are encoded by
 * processCommand in send and passed to LongTooth.call on the "ehcc" service. Incoming frames
 * arrive through LongToothEHCCService, are parsed into a FrameHolder and decoded by
 * processLTResponse, which hands results to MultiNetManager. LongToothHandler flips a shared
 * started flag from library events. Per-token crypto state lives in one map guarded by the
 * instance lock and is reset whenever that flag changes or a token connects, disconnects or stops.
 */
package com.ralrarel.sdk.core;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.CrypteInfo;
import com.ralrarel.sdk.beans.CrypteInfoWrap;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.core.protocol.FrameHead;
import com.ralrarel.sdk.core.protocol.PPCommand;
import com.ralrarel.sdk.core.protocol.PPResponse;
import com.ralrarel.sdk.utils.CompatUtil;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import xpod.longtooth.Arguments;
import xpod.longtooth.LongTooth;
import xpod.longtooth.LongToothEventHandler;
import xpod.longtooth.Service;
import xpod.longtooth.ServiceRequest;
import xpod.longtooth.ServiceResponse;
import xpod.longtooth.ServiceResponseHandler;

public class LongToothProcessor extends AbstractProcessor {
    private static final String TAG = "LongToothProcessor";
    private static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * Crypto state per token; ArrayMap is not thread-safe, so every read and write happens inside
     * synchronized (this).
     */
    private Map<String, CrypteInfoWrap> mCrypteInfoWraps = new ArrayMap<>();
    /**
     * Written only under the lock but volatile so reads see the latest value; while false, send
     * and processLTResponse do nothing.
     */
    private volatile boolean isLongToothStarted = false;

    private LongToothProcessor() {
        // Without the LongTooth class on the classpath the library is never started, so the flag
        // stays false and the processor stays inert.
        if (!Tools.isExistClass(TAG, PrivateConstant.LongToothClassName)) {
            return;
        }

        try {
            AbstractApplication context = AbstractApplication.getContext();
            int devId = context.getLTDevId();
            int appId = context.getLTAppId();
            String appKey = context.getLTAppKey();
            Properties ltProperties = context.getLTProperties();
            if (ltProperties == null || ltProperties.size() <= 0) {
                LogUtil.d(TAG, "LongToothProcessor instance system properties not set");
            } else {
                // Each configured entry is copied into JVM system properties before
                // LongTooth.start, so the library can read them at startup.
                for (Map.Entry<Object, Object> entry : ltProperties.entrySet()) {
                    System.setProperty(entry.getKey().toString(),
                            entry.getValue().toString());
                }
            }
            // Failures here are swallowed, leaving the processor in the not-started state.
            LongTooth.start(context, devId, appId, appKey, new LongToothHandler());
        } catch (Exception e) {
        }
    }

    protected static LongToothProcessor instance() {
        // Returns null, not an instance, while any of the three permissions is missing; every
        // caller checks for null.
        if (!CompatUtil.hasPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE)) {
            return null;
        }
        // Holder idiom: the constructor, and with it LongTooth.start, runs only on the first call
        // that passes the permission check.
        return LongToothProcessorHolder.INSTANCE;
    }

    private static void ltConnectSuccess() {
        MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_LTConnected, null);
    }

    private static void ltConnectFailed() {
        MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_LTDisconnected, null);
    }

    private void setLongToothStarted(boolean longToothStarted) {
        synchronized (this) {
            // Acts only on a real change, so repeated events reporting the same state neither
            // clear crypto state nor notify MultiNetManager again.
            if (longToothStarted != this.isLongToothStarted) {
                this.isLongToothStarted = longToothStarted;
                // A state change clears every token's crypto info, so each session must redo its
                // crypt-info exchange.
                mCrypteInfoWraps.clear();
                if (this.isLongToothStarted) {
                    ltConnectSuccess();
                } else {
                    ltConnectFailed();
                }
            }
        }
    }

    private void processLTResponse(@NonNull FrameHolder frameHolder, @NonNull String cryptoToken) {
        Exception exception = null;
        AbstractResponse response = null;
        CrypteInfo crypteInfo = null;
        CrypteInfoWrap crypteInfoWrap;
        synchronized (this) {
            if (!isLongToothStarted) {
                return;
            }
            // A null wrap means no exchange started for this token; decoding then proceeds with
            // null crypto info.
            crypteInfoWrap = mCrypteInfoWraps.get(cryptoToken);
            if (crypteInfoWrap != null) {
                crypteInfo = crypteInfoWrap.getCrypteInfo();
            }
        }
        // decoding runs outside the lock; the result is only applied if the wrap is still current
        try {
            short protocolId = frameHolder.getFrameHead().getEventType();
            response = processResponse(cryptoToken, frameHolder, crypteInfo);
            // Only a crypt-info ACK for a token with a live wrap yields new crypto info; it is
            // stored later, under the lock.
            if (protocolId == PPResponse.ACK_MFCB_TO_UNIT_CRYPT_INFO && response != null && crypteInfoWrap != null) {
                crypteInfo = processConsultCryptACK((PPResponse.PPConsultCryptACK) response);
            }
        } catch (Exception e) {
            exception = e;
        }

        synchronized (this) {
            // Identity check: if connect, disconnect, stop or a state change replaced or removed
            // the wrap during decoding, the result is discarded. When both are null, the response
            // still passes.
            if (crypteInfoWrap != mCrypteInfoWraps.get(cryptoToken)) {
                response = null;
            } else {
                if (exception != null) {
                    exception.printStackTrace();
                    // A decode failure on a current wrap ends that token's session; disconnect
                    // re-enters the same lock, which Java allows.
                    disconnect(cryptoToken);
                } else if (crypteInfoWrap != null) {
                    crypteInfoWrap.setCrypteInfo(crypteInfo);
                }
            }
        }
        if (response != null) {
            MultiNetManager.instance().sendResponse(response);
        }
    }

    @Override
    public void send(@NonNull AbstractCommand command) {
        byte[] args = null;
        InputStream inputStream = null;
        final String cryptoToken = command.getAddress();
        CrypteInfo crypteInfo = null;
        synchronized (this) {
            if (!isLongToothStarted) {
                return;
            }
            // A crypt-info command installs a fresh wrap, replacing any earlier state for that
            // token, so the exchange restarts from scratch.
            if (command.getProtocolID() == PPCommand.CMD_UNIT_TO_MFCB_CRYPT_INFO) {
                mCrypteInfoWraps.put(cryptoToken, new CrypteInfoWrap());
            }
            CrypteInfoWrap crypteInfoWrap = mCrypteInfoWraps.get(cryptoToken);
            if (crypteInfoWrap != null) {
                crypteInfo = crypteInfoWrap.getCrypteInfo();
            }
        }
        try {
            byte[] ehccByteArray = processCommand(command, crypteInfo);
            int length = ehccByteArray == null ? 0 : ehccByteArray.length;
            // Size picks the transport: above 512 bytes the frame goes as a stream with null
            // arguments, e.g. 600 bytes.
            if (length > 512) {
                inputStream = new ByteArrayInputStream(ehccByteArray, 0, length);
                LongTooth.call(cryptoToken, "ehcc", args, inputStream,
                        cryptoToken, new LongToothResponse());
                LogUtil.d(TAG, "sendCommand By inputStream : ", command.getClass().getSimpleName()
                        , " : ", cryptoToken);
            } else if (length >= PrivateConstant.FrameHeadLen) {
                LongTooth.call(cryptoToken, "ehcc", ehccByteArray, inputStream,
                        cryptoToken, new LongToothResponse());
                LogUtil.d(TAG, "sendCommand By arguments : ", command.getClass().getSimpleName(),
                        " : ", cryptoToken);
            }
		} catch (Exception e) {
        	e.printStackTrace();
		}
    }

    @Override
    public void connect(@NonNull String cryptoToken, boolean isReconnection) {
        synchronized (this) {
            // Dropping the wrap makes the next exchange start clean; success or failure is
            // reported at once from the global flag.
            mCrypteInfoWraps.remove(cryptoToken);
            if (isLongToothStarted) {
                connectSuccess(cryptoToken);
            } else {
                connectFailed(cryptoToken);
            }
        }
    }

    @Override
    public void disconnect(@NonNull String cryptoToken) {
        synchronized (this) {
            // Called both by callers and internally after a decode failure or a library event
            // naming this token.
            mCrypteInfoWraps.remove(cryptoToken);
            connectDisconnected(cryptoToken);
        }
    }

    @Override
    public void stop(@NonNull String cryptoToken) {
        synchronized (this) {
            // Only forgets crypto state; unlike disconnect it sends no notification.
            mCrypteInfoWraps.remove(cryptoToken);
        }
    }

    // a frame is a 40-byte head followed by the payload
    private static FrameHolder readEHCCByteArrayData(@NonNull byte[] frameByteArray) {
        FrameHolder frameHolder = null;
        final byte[] frameheadByteArray = new byte[PrivateConstant.FrameHeadLen];
        // A short array is copied partially and its real length is passed on, so checkFrameHead
        // can reject it.
        int readFrameheadByteLength = PrivateConstant.FrameHeadLen;
        if (frameByteArray.length >= PrivateConstant.FrameHeadLen) {
            System.arraycopy(frameByteArray, 0, frameheadByteArray, 0, PrivateConstant.FrameHeadLen);
        } else {
            readFrameheadByteLength = frameByteArray.length;
            System.arraycopy(frameByteArray, 0, frameheadByteArray, 0, frameByteArray.length);
        }
        final FrameHead frameHead = FrameHead.checkFrameHead(frameheadByteArray, readFrameheadByteLength);
        if (frameHead != null) {
            final int readFrameBodyByteLength = frameByteArray.length - PrivateConstant.FrameHeadLen;
            // The body must match the head's payload length exactly: with payload length 10, a
            // 50-byte frame is accepted and a 51-byte one yields null.
            if (readFrameBodyByteLength >= 0 && readFrameBodyByteLength == frameHead.getPayLoadLength()) {
                final byte[] frameBodyByteArray = new byte[readFrameBodyByteLength];
                // Both branches build the same holder; a zero-length payload gives an empty body
                // array.
                if (readFrameBodyByteLength > 0) {
                    System.arraycopy(frameByteArray, PrivateConstant.FrameHeadLen, frameBodyByteArray, 0, readFrameBodyByteLength);
                    frameHolder = new FrameHolder(frameHead, frameBodyByteArray);
                } else {
                    frameHolder = new FrameHolder(frameHead, frameBodyByteArray);
                }
            }
        }
        return frameHolder;
    }

    private static FrameHolder readEhccInputStream(@NonNull InputStream inputStream) {
        final byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int length;
            // Drains the stream to end in 1 KB chunks, then parses the bytes as one frame; any
            // read error yields null.
            while ((length = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return readEHCCByteArrayData(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class LongToothProcessorHolder {
        public static final LongToothProcessor INSTANCE = new LongToothProcessor();
    }

    private static class LongToothHandler extends LongToothEventHandler {

        @Override
        public void onEvent(int event, Object object, Arguments arguments) {
            LogUtil.d(TAG, "LongToothHandler onEvent code : ", event);
            // May be null if permissions are missing, in which case state events are ignored.
            LongToothProcessor longToothProcessor = LongToothProcessor.instance();
            switch (event) {
                case 65536:
                case 65537:
                case 65538:
                case 131072:
                case 131078:
                    LogUtil.d(TAG, "LongToothHandler disKeepAlive");
                    if (longToothProcessor != null) {
                        longToothProcessor.setLongToothStarted(false);
                    }
                    break;
                // The "ehcc" service is registered before the flag turns true, so inbound frames
                // have a handler once sends are allowed.
                case 131073:
                    LongTooth.addService("ehcc", new LongToothEHCCService());
                    if (longToothProcessor != null) {
                        longToothProcessor.setLongToothStarted(true);
                    }
                    LogUtil.d(TAG, "LongToothHandler LongTooth started : ", LongTooth.getLongToothId());
                    break;
                case 131077:
                case 131079:
                    LogUtil.d(TAG, "LongToothHandler KeepAlive");
                    if (longToothProcessor != null) {
                        longToothProcessor.setLongToothStarted(true);
                    }
                    break;
                // The event object is taken as the token of the peer that went away; non-string
                // objects are ignored.
                case 163843:
                case 163844:
                    if (longToothProcessor != null && object != null
                            && object instanceof String) {
                        LogUtil.d(TAG, "LongToothHandler eGW offline : ", object);
                        final String cryptoToken = (String) object;
                        longToothProcessor.disconnect(cryptoToken);
                    }
                    break;
            }
        }
    }

    private static class LongToothEHCCService implements Service {

        @Override
        public void onRequest(ServiceRequest request) {
            // The caller's LongTooth id is used as the crypto token, matching the address used as
            // the call target in send.
            String remoteLongToothId = request.getRemoteLongTooth();
            byte[] args = request.getArguments();
            InputStream inputStream = request.getInputStream();
            FrameHolder frameHolder = null;
            // Arguments are tried first when long enough to hold a head; the stream is the
            // fallback when arguments are null, short or fail to parse.
            if (args != null) {
                if (args.length >= PrivateConstant.FrameHeadLen) {
                    frameHolder = readEHCCByteArrayData(args);
                    if (frameHolder == null) {
                        if (inputStream != null) {
                            frameHolder = readEhccInputStream(inputStream);
                            LogUtil.d(TAG, "LongToothEHCCService : read args = null : then read input : ", remoteLongToothId);
                        } else {
                            LogUtil.d(TAG, "LongToothEHCCService : read args = null and input is null : ", remoteLongToothId);
                        }
                    } else {
                        LogUtil.d(TAG, "LongToothEHCCService : read from args : " + remoteLongToothId);
                    }
                } else {
                    if (inputStream != null) {
                        frameHolder = readEhccInputStream(inputStream);
                        LogUtil.d(TAG, "LongToothEHCCService : args len < 40 : then read input : ", remoteLongToothId);
                    } else {
                        LogUtil.d(TAG, "LongToothEHCCService : args len < 40 and input is null : ", remoteLongToothId);
                    }
                }
            } else {
                if (inputStream != null) {
                    frameHolder = readEhccInputStream(inputStream);
                    LogUtil.d(TAG, "LongToothEHCCService : args is null : then read input : ", remoteLongToothId);
                } else {
                    LogUtil.d(TAG, "LongToothEHCCService : args and input is null : ", remoteLongToothId);
                }
            }
            // Frames are dropped when no frame could be read or the instance is unavailable.
            LongToothProcessor longToothProcessor = LongToothProcessor.instance();
            if (longToothProcessor != null && frameHolder != null) {
                longToothProcessor.processLTResponse(frameHolder, remoteLongToothId);
            }
        }
    }

    private static class LongToothResponse implements ServiceResponseHandler {

        @Override
        public void onResponse(ServiceResponse response) {
            // Results of LongTooth.call are only logged; decoded frames reach this class through
            // LongToothEHCCService instead.
            LogUtil.d(TAG, "LongToothResponse : ", response.getRemoteLongToothId());
        }
    }
}

package com.ralrarel.sdk.core;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.CrypteInfo;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.core.protocol.FrameHead;
import com.ralrarel.sdk.core.protocol.PPResponse;
import com.ralrarel.sdk.utils.LogUtil;

/**
 * A transport to gateways. Subclasses move frames; this class builds and reads them (head,
 * crypt) and reports connection changes to MultiNetManager.
 */
public abstract class AbstractProcessor {
    private static final String TAG = "AbstractProcessor";

    public abstract void send(@NonNull AbstractCommand command);

    public abstract void connect(@NonNull String address, boolean isReconnection);

    public abstract void disconnect(@NonNull String address);

    public abstract void stop(@NonNull String address);

    /**
     * The whole frame of the command: head plus payload, the payload encrypted when crypteInfo is
     * given and the payload is not empty.
     */
    protected byte[] processCommand(@NonNull AbstractCommand command, CrypteInfo crypteInfo) throws Exception {
        byte[] payload = command.getData();
        boolean crypt = false;
        if (payload != null && payload.length > 0 && crypteInfo != null) {
            payload = crypteInfo.encrypt(payload);
            crypt = true;
        }
        final int length = payload == null ? 0 : payload.length;
        FrameHead frameHead = new FrameHead(command.getProtocolID(), command.getUsername(), length, crypt);
        byte[] frame = frameHead.buildFrameByteArray();
        if (length > 0) {
            System.arraycopy(payload, 0, frame, PrivateConstant.FrameHeadLen, length);
        }
        return frame;
    }

    /**
     * The response of a received frame, with its payload decrypted (when the head says so) and
     * decoded; null for an event type nobody knows. Throws when the payload is encrypted and no
     * cipher is agreed, or when it cannot be decoded.
     */
    protected AbstractResponse processResponse(@NonNull String address, @NonNull FrameHolder frameHolder,
                                               CrypteInfo crypteInfo) throws Exception {
        FrameHead frameHead = frameHolder.getFrameHead();
        byte[] body = frameHolder.getBody();
        if (frameHead.isCrypt() && body != null && body.length > 0) {
            if (crypteInfo == null) {
                throw new Exception("encrypted frame without an agreed cipher : " + address);
            }
            body = crypteInfo.decrypt(body);
        }
        final short eventType = frameHead.getEventType();
        AbstractResponse response;
        switch (eventType) {
            case PPResponse.ACK_MFCB_TO_UNIT_REGISTER:
                response = new PPResponse.PPRegisterACK(address);
                break;
            case PPResponse.ACK_MFCB_TO_UNIT_KEEP_ALIVE:
                response = new PPResponse.PPKeepAliveACK(address);
                break;
            case PPResponse.EVT_MFCB_TO_UNIT_RESTART_REGISTER:
                response = new PPResponse.PPRestartRegisterACK(address);
                break;
            case PPResponse.ACK_CONSULT_KEEP_ALIVE_TIMEOUT:
                response = new PPResponse.PPQueryKeepAliveTimeACK(address);
                break;
            case PPResponse.ACK_MFCB_TO_UNIT_CRYPT_INFO:
                response = new PPResponse.PPConsultCryptACK(address);
                break;
            default:
                response = AbstractApplication.getContext().processCustomerResponse(address, eventType);
                break;
        }
        if (response == null) {
            LogUtil.d(TAG, "processResponse : unknown event type : ", eventType, " : ", address);
            return null;
        }
        response.setData(body);
        return response;
    }

    /**
     * The cipher the gateway chose: null (plain) unless it agreed to AES with a code book index
     * inside the app's code book.
     */
    protected CrypteInfo processConsultCryptACK(@NonNull PPResponse.PPConsultCryptACK ack) throws Exception {
        PPResponse.ConsultCryptACK cryptACK = ack.cryptACK;
        String[] codeBook = AbstractApplication.getContext().getCryptCodeBook();
        if (cryptACK == null || codeBook == null
                || cryptACK.cryptFlag != PrivateConstant.IS_SUPPORT_CRYPT
                || cryptACK.cryptType != PrivateConstant.SUPPORT_CRYPT_TYPE
                || cryptACK.cryptAlgorithm != PrivateConstant.SUPPORT_CRYPT_ALGORITHM_AES
                || cryptACK.codeBookIndex < 0 || cryptACK.codeBookIndex >= codeBook.length) {
            LogUtil.d(TAG, "processConsultCryptACK : no crypt : ", ack.getAddress());
            return null;
        }
        return new CrypteInfo(codeBook[cryptACK.codeBookIndex]);
    }

    protected void connectSuccess(@NonNull String address) {
        MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_Connected, address);
    }

    protected void connectFailed(@NonNull String address) {
        MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_ConnectFailed, address);
    }

    protected void connectDisconnected(@NonNull String address) {
        MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_Disconnected, address);
    }
}

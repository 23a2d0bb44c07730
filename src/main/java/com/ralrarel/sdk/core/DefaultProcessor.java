/*
 * Sends each connect, stop and send to the transport that its address picks, and builds the two
 * consultations that follow a connection: keep-alive time and crypt. The processors are
 * singletons, so no state is held here, and a processor reports its own results except in the
 * no-processor connect case below. There is no disconnect here; stop closes without any report.
 */
package com.ralrarel.sdk.core;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.core.protocol.PPCommand;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

/**
 * Routes by address: a LongTooth id goes to LongToothProcessor, anything else ("ip[:port]") to
 * TcpProcessor.
 */
public class DefaultProcessor {
    private static final String TAG = "DefaultProcessor";

    private DefaultProcessor() {
    }

    static DefaultProcessor instance() {
        return DefaultProcessorHolder.INSTANCE;
    }

    /**
     * Null for a LongTooth id while LongTooth may not start (permissions missing).
     */
    private static AbstractProcessor processorOf(String address) {
        if (Tools.isLongTooth(address)) {
            return LongToothProcessor.instance();
        }
        return TcpProcessor.instance();
    }

    void connect(@NonNull String address, boolean isReconnection) {
        AbstractProcessor processor = processorOf(address);
        if (processor != null) {
            processor.connect(address, isReconnection);
        } else {
            LogUtil.d(TAG, "connect : no processor : ", address);
            // Without a processor, no connectFailed can come from a transport, so the failure is
            // reported here and a connect always ends in some report.
            MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_ConnectFailed, address);
        }
    }

    void stop(@NonNull String address) {
        AbstractProcessor processor = processorOf(address);
        if (processor != null) {
            // Nothing to stop and nothing to report when no processor exists.
            processor.stop(address);
        }
    }

    void send(@NonNull AbstractCommand command) {
        AbstractProcessor processor = processorOf(command.getAddress());
        if (processor != null) {
            processor.send(command);
        } else {
            // The command is dropped with only a log; the caller is not told.
            LogUtil.d(TAG, "send : no processor : ", command.getAddress());
        }
    }

    void consultKeepAlive(@NonNull String address) {
        send(new PPCommand.PPQueryKeepAliveTimeCMD(address, PrivateConstant.KeepAliveTime));
    }

    /**
     * Offers AES over the whole code book; without a code book nothing is offered and the frames
     * stay plain.
     */
    void consultCrypt(@NonNull String address) {
        String[] codeBook = AbstractApplication.getContext().getCryptCodeBook();
        if (codeBook == null || codeBook.length == 0) {
            LogUtil.d(TAG, "consultCrypt : no code book : ", address);
            return;
        }
        // The last two arguments are 0 and codeBook.length - 1, so a 3-entry book gives 0 and 2,
        // the same range processConsultCryptACK accepts for the gateway's chosen index.
        send(new PPCommand.PPConsultCryptCMD(address, PrivateConstant.IS_SUPPORT_CRYPT,
                PrivateConstant.SUPPORT_CRYPT_TYPE, PrivateConstant.SUPPORT_CRYPT_ALGORITHM_AES,
                0, codeBook.length - 1));
    }

    /**
     * The holder class builds the singleton lazily on the first instance() call, and class
     * initialisation makes that build thread-safe.
     */
    private static final class DefaultProcessorHolder {
        public static final DefaultProcessor INSTANCE = new DefaultProcessor();
    }
}

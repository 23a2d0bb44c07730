/*
 * Delivers published data to every registered android Handler. publish obtains a Message from each
 * handler with what set to HandlerPublisher_What and obj set to the data, then sends it, so each
 * handler processes it on its own looper thread. Handlers are added and removed through static
 * methods on the shared singleton.
 */
package com.ralrarel.sdk.publisher;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class HandlerPublisher extends AbstractPublisher {

    /**
     * Copy-on-write lets handlers be added or removed while publish iterates; a publish sees the
     * list as it was when the loop began. Duplicates are kept, so a handler registered twice gets
     * two messages and one unregister removes only one entry.
     */
    private final CopyOnWriteArrayList<Handler> mHandlerListeners = new CopyOnWriteArrayList<>();

    /**
     * Receiving handlers can tell these messages apart from their own by this what value.
     */
    public final static int HandlerPublisher_What = -999;

    private HandlerPublisher() {
    }

    public final static HandlerPublisher instance() {
        return PublisherHolder.PUBLISHER;
    }

    /** 注册Handler监听消息*/
    public static void registerHandler(Handler handler) {
        if (handler != null) {
            instance().mHandlerListeners.add(handler);
        }
    }

    /** 解注册Handler监听消息*/
    public static void unregisterHandler(Handler handler) {
        if (handler != null) {
            instance().mHandlerListeners.remove(handler);
        }
    }

    private static final class PublisherHolder {
        public static final HandlerPublisher PUBLISHER = new HandlerPublisher();
    }

    @Override
    public void publish(Object mData) {
        for (Handler handler : mHandlerListeners) {
            Message message = handler.obtainMessage();
            message.what = HandlerPublisher_What;
            message.obj = mData;
            message.sendToTarget();
        }
    }
}

/*
 * Subclasses the Android handler so that messages reach a weakly held callback. A message is
 * refused once that callback is gone or detached, or when its obj is of no accepted class. Both
 * convenience senders reach sendMessageAtTime through the framework's send path, so the same
 * checks apply to them. Messages already queued when the callback disappears are dropped in
 * handleMessage.
 */
package com.ralrarel.sdk.utils;

import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class Handler extends android.os.Handler {

    private WeakReference<HandlerCallBack> mReference = null;
    /**
     * Null or empty turns off the class filter, and a message with a null obj passes the filter in
     * any case.
     */
    private Class[] mAccpetClass = null;

    public Handler(final Looper looper, @NonNull final HandlerCallBack callBack) {
        super(looper);

        mReference = new WeakReference<>(callBack);
    }

    public Handler(@NonNull final HandlerCallBack callBack) {
        this(Looper.getMainLooper(), callBack);
    }

    public void setAccpetClass(Class[] classes) {
        mAccpetClass = classes;
    }

    @Override
    public void handleMessage(Message msg) {
        if (null == msg) {
            return;
        }

        if (mReference != null) {
            final HandlerCallBack handlerCallBack = mReference.get();
            if (null != handlerCallBack) {
                handlerCallBack.handleMessage(msg);
            }
        }
    }

    /**
     * After this, every send returns false and queued messages reach no callback.
     */
    public void dettach() {
        if (null != mReference) {
            mReference.clear();
            mReference = null;
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (null == mReference || (mReference != null && mReference.get() == null)) {
            return false;
        }

        // Only messages whose obj matches one of the accepted classes are delivered
        if (msg.obj != null && null != mAccpetClass && mAccpetClass.length > 0) {
            // With accepted classes {String.class}, an Integer obj is refused and a String obj is
            // queued.
            boolean reserve = false;
            for (Class clazz : mAccpetClass) {
                if (clazz.isInstance(msg.obj)) {
                    reserve = true;
                    break;
                }
            }

            if (!reserve) {
                return false;
            }
        }

        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    public void sendMessage(int what, Object object) {
        Message message = obtainMessage();
        message.what = what;
        message.obj = object;
        // A refused message is dropped without notice, since sendToTarget returns no result.
        message.sendToTarget();
    }

    public void sendMessageDelay(int what, Object object, long delay) {
        Message message = obtainMessage();
        message.what = what;
        message.obj = object;
        sendMessageDelayed(message, delay);
    }

    public interface HandlerCallBack {
        void handleMessage(Message msg);
    }
}

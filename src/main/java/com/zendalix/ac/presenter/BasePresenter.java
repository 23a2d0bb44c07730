/*
 * Base for presenters that observe a lifecycle. The annotated callbacks record the current state,
 * the view is held only through a weak reference, and launch extras come from an Intent or a
 * Bundle. A Handler set by the subclass carries delayed work: the send helpers replace any pending
 * message with the same id, and handleMessage forwards a message to the subclass only while the
 * view exists and the state is STARTED or later. onDestory clears the view, the extras and the
 * handler, after which getView returns null and the send helpers do nothing.
 */
package com.zendalix.ac.presenter;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrarel.sdk.utils.Handler;
import com.zendalix.ac.view.BaseView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BasePresenter<V extends BaseView> implements LifecycleObserver, Handler.HandlerCallBack {

    /**
     * Stays null until a constructor sets INITIALIZED; lifecycleStateAtLeast treats null as false.
     */
    private Lifecycle.State mCurrentState = null;
    /**
     * Weak so the presenter does not keep the view alive; getView can return null even before
     * onDestory, so callers check it.
     */
    private WeakReference<V> mView = null;
    private Bundle mExtras = null;
    protected Handler mHandler = null;

    public BasePresenter(V view) {
        mCurrentState = Lifecycle.State.INITIALIZED;
        this.mView = new WeakReference<>(view);
    }

    public BasePresenter(V view, Intent intent) {
        // A null intent, or one without extras, leaves mExtras null, and the getters then return
        // null or the given default.
        this(view, intent != null ? intent.getExtras() : null);
    }

    public BasePresenter(V view, Bundle bundle) {
        this(view);
        this.mExtras = bundle;
    }

    /**
     * Maps an event to the state reached after it, so ON_STOP falls back to CREATED and ON_PAUSE
     * to STARTED; ON_ANY, the only event not listed, throws.
     */
    private static Lifecycle.State getStateAfter(@NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return Lifecycle.State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return Lifecycle.State.STARTED;
            case ON_RESUME:
                return Lifecycle.State.RESUMED;
            case ON_DESTROY:
                return Lifecycle.State.DESTROYED;
            default:
                throw new IllegalArgumentException("Unexpected event value " + event);
        }
    }

    /**
     * For example, after onPause the state is STARTED, so a STARTED check passes; after onStop it
     * is CREATED, and the check fails.
     */
    protected boolean lifecycleStateAtLeast(@NonNull Lifecycle.State state) {
        if (mCurrentState != null) {
            return mCurrentState.isAtLeast(state);
        }
        return false;
    }

    protected V getView() {
        return mView != null ? mView.get() : null;
    }

    @Nullable
    protected final <T extends Parcelable> T getParcelable(@NonNull String key) {
        if (mExtras == null) {
            return null;
        }
        return mExtras.getParcelable(key);
    }

    @Nullable
    protected final <T extends Parcelable> ArrayList<T> getParcelableList(@NonNull String key) {
        if (mExtras == null) {
            return null;
        }
        return mExtras.getParcelableArrayList(key);
    }

    @Nullable
    protected final String getString(@NonNull String key) {
        return getString(key, null);
    }

    @Nullable
    protected final String getString(@NonNull String key, @Nullable String defaultValue) {
        if (mExtras == null) {
            return defaultValue;
        }
        return mExtras.getString(key, defaultValue);
    }

    protected final int getInt(@NonNull String key, int defaultValue) {
        if (mExtras == null) {
            return defaultValue;
        }
        return mExtras.getInt(key, defaultValue);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        mCurrentState = getStateAfter(Lifecycle.Event.ON_CREATE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        mCurrentState = getStateAfter(Lifecycle.Event.ON_START);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        mCurrentState = getStateAfter(Lifecycle.Event.ON_RESUME);
    }

    /**
     * Replaces the extras wholesale, so keys missing from the new intent read as absent; it has no
     * lifecycle annotation, so the owner must call it.
     */
    public void onNewIntent(Intent intent) {
        mExtras = intent != null ? intent.getExtras() : null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        mCurrentState = getStateAfter(Lifecycle.Event.ON_PAUSE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        mCurrentState = getStateAfter(Lifecycle.Event.ON_STOP);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestory() {
        mCurrentState = getStateAfter(Lifecycle.Event.ON_DESTROY);
        // The view reference is cleared and pending handler work is removed, so nothing queued
        // reaches the presenter after destruction.
        if (mView != null) {
            mView.clear();
        }
        final Handler handler = mHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        mView = null;
        mExtras = null;
        mHandler = null;
    }

    protected void sendMessage(int whatId, Object obj) {
        final Handler handler = mHandler;
        if (handler != null) {
            // Removing first keeps one pending message per id: a second send before delivery
            // replaces the first.
            handler.removeMessages(whatId);
            handler.sendMessage(whatId, obj);
        }
    }

    protected void sendEmptyMessage(int whatId) {
        final Handler handler = mHandler;
        if (handler != null) {
            handler.removeMessages(whatId);
            handler.sendEmptyMessage(whatId);
        }
    }

    protected void sendEmptyMessageDelay(int whatId, long delays) {
        final Handler handler = mHandler;
        if (handler != null) {
            handler.removeMessages(whatId);
            handler.sendEmptyMessageDelayed(whatId, delays);
        }
    }

    protected void removeMessage(int whatId) {
        final Handler handler = mHandler;
        if (handler != null) {
            handler.removeMessages(whatId);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        V view = getView();
        // Messages that arrive after onStop or after destruction are dropped, not delivered to a
        // hidden or missing view.
        if (view != null && lifecycleStateAtLeast(Lifecycle.State.STARTED)) {
            handleMessage(view, msg);
        }
    }

    /**
     * Subclasses override this to act on their own message ids; the default ignores every message.
     */
    protected void handleMessage(@NonNull V view, @NonNull Message msg) {

    }
}

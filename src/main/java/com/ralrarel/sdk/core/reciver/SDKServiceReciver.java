/*
 * Forwards each received intent to one callback fixed at construction and drops the Android
 * context, so the callback sees only the intent.
 */
package com.ralrarel.sdk.core.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Hands every received intent to its callback.
 */
public class SDKServiceReciver extends BroadcastReceiver {

    private final SDKServiceReciverCallBack mCallBack;

    public SDKServiceReciver(SDKServiceReciverCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null callback nothing happens; a null intent is skipped so that the callback's
        // @NonNull promise holds.
        if (mCallBack != null && intent != null) {
            mCallBack.onReceive(intent);
        }
    }

    public interface SDKServiceReciverCallBack {
        void onReceive(@NonNull Intent intent);
    }
}

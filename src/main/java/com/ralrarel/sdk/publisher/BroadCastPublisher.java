/*
 * Sends published data as an in-process broadcast. publish wraps the object in an Intent with
 * action BroadCastPublisher_Action under the extra key BroadCastPublisher_Data and sends it
 * through LocalBroadcastManager, so only receivers registered there for that action get it.
 * Objects that are neither Serializable nor Parcelable are only logged.
 */
package com.ralrarel.sdk.publisher;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.utils.LogUtil;

import java.io.Serializable;

public class BroadCastPublisher extends AbstractPublisher {
    private static final String TAG = "BroadCastPublisher";
    public static final String BroadCastPublisher_Action = "BroadCastPublisher_Action";
    public static final String BroadCastPublisher_Data = "BroadCastPublisher_Data";
    private LocalBroadcastManager mLocalBroadcastManager;

    private BroadCastPublisher() {
        // The manager is taken from the application context, so the singleton does not hold on to
        // any activity.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(AbstractApplication.getContext());
    }

    public final static BroadCastPublisher instance() {
        return PublisherHolder.PUBLISHER;
    }

    /**
     * The holder class is loaded on the first instance() call; JVM class initialisation creates
     * exactly one publisher without locking.
     */
    private static final class PublisherHolder {
        public static final BroadCastPublisher PUBLISHER = new BroadCastPublisher();
    }
    
    @Override
    public void publish(Object mData) {
        // Serializable is tested first, so an object that implements both interfaces is sent as
        // Serializable.
        if (mData instanceof  Serializable) {
            Intent intent = new Intent(BroadCastPublisher_Action);
            intent.putExtra(BroadCastPublisher_Data,(Serializable) mData);
            mLocalBroadcastManager.sendBroadcast(intent);
            return ;
        } else if (mData instanceof Parcelable) {
            Intent intent = new Intent(BroadCastPublisher_Action);
            intent.putExtra(BroadCastPublisher_Data,(Parcelable) mData);
            mLocalBroadcastManager.sendBroadcast(intent);
            return ;
        }
        LogUtil.e(TAG, "the published data does not implement Serializable or Parcelable");
    }
}

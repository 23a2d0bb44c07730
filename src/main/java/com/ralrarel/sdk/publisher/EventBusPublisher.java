/*
 * Publishes SDK events on greenrobot EventBus's default instance, but only when the EventBus class
 * can be found at runtime. The singleton constructor records that check and, if the application
 * supplies subscriber indexes, installs a default bus built with them. Each static helper goes
 * through getDefault, which calls instance() first, so that installation happens before
 * EventBus.getDefault can create a plain default bus; installDefaultEventBus throws once a default
 * already exists. publish and publishSticky use the flag recorded in the constructor. The static
 * methods repeat the class lookup on every call.
 */
package com.ralrarel.sdk.publisher;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.core.PrivateConstant;
import com.ralrarel.sdk.utils.Tools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class EventBusPublisher extends AbstractPublisher {
    private static final String TAG = "EventBusPublisher";
    /**
     * Written once in the constructor and then only read by publish and publishSticky.
     */
    private volatile boolean isExistEventBus;

    private EventBusPublisher() {
        isExistEventBus = isExistEventBusClass();
        if (isExistEventBus) {
            SubscriberInfoIndex[] index = AbstractApplication.getContext().getSubscriberIndexs();
            // Without indexes no builder is installed, and EventBus.getDefault later creates a
            // default bus that finds subscribers by reflection.
            if (index != null && index.length > 0) {
                EventBusBuilder builder = EventBus.builder();
                for (SubscriberInfoIndex i : index) {
                    builder.addIndex(i);
                }
                builder.installDefaultEventBus();
            }
        }
    }

    public static EventBusPublisher instance() {
        return PublisherHolder.PUBLISHER;
    }

    private final static class PublisherHolder {
        static final EventBusPublisher PUBLISHER = new EventBusPublisher();
    }

    private static boolean isExistEventBusClass() {
        return Tools.isExistClass(TAG, PrivateConstant.EventBusClassName);
    }

    private static EventBus getDefault() {
        // Forces the holder, and with it the indexed default bus, to be set up before the default
        // is fetched.
        instance();
        return EventBus.getDefault();
    }

    public final void publishSticky(@NonNull Object mData) {
        if (!isExistEventBus) {
            return;
        }
        getDefault().postSticky(mData);
    }

    @Override
    public final void publish(@NonNull Object mData) {
        if (!isExistEventBus) {
            return;
        }
        getDefault().post(mData);
    }

    public static void removeAllStickyEvent() {
        if (!isExistEventBusClass()) {
            return;
        }
        getDefault().removeAllStickyEvents();
    }

    public static void removeStickyEvent(@NonNull Class mEventType) {
        if (!isExistEventBusClass()) {
            return;
        }
        getDefault().removeStickyEvent(mEventType);
    }

    public static void removeStickyEvent(@NonNull Object mSticky) {
        if (!isExistEventBusClass()) {
            return;
        }
        getDefault().removeStickyEvent(mSticky);
    }
    
    public static void register(@NonNull Object mSubscriber) {
        if (!isExistEventBusClass()) {
            return;
        }
        EventBus mEventBus = getDefault();
        // EventBus throws when a subscriber is registered twice, so an already registered object
        // is skipped.
        if (mEventBus.isRegistered(mSubscriber)) {
            return;
        }
        mEventBus.register(mSubscriber);
    }

    public static void unregister(@NonNull Object mSubscriber) {
        if (!isExistEventBusClass()) {
            return;
        }
        EventBus mEventBus = getDefault();
        // Unregistering an unknown subscriber is skipped rather than passed to EventBus.
        if (!mEventBus.isRegistered(mSubscriber)) {
            return;
        }
        mEventBus.unregister(mSubscriber);
    }
}

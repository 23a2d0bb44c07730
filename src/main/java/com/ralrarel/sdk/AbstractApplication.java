/*
 * Base Application for apps built on the SDK. In onCreate it stores itself in a static field, sets
 * up local broadcasting and starts SDKCoreService. Subclasses supply device identity and network
 * settings through the abstract getters, while the overridable hooks have defaults. The stop,
 * clear and start-up methods do not call the service directly. Instead they send local broadcast
 * intents whose actions come from PrivateConstant. The class also tracks two activity lists that
 * are fed by package-private push/pop methods, and the first foreground push sends a keep-alive
 * broadcast.
 */
package com.ralrarel.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrarel.sdk.beans.NetManagerType;
import com.ralrarel.sdk.core.PrivateConstant;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.core.service.SDKCoreService;
import com.ralrarel.sdk.publisher.AbstractPublisher;
import com.ralrarel.sdk.publisher.EventBusPublisher;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public abstract class AbstractApplication extends Application {

    /**
     * Set only in onCreate, so getContext returns null before that runs.
     */
    private static AbstractApplication myContext;

    @NonNull
    public static final AbstractApplication getContext() {
        return myContext;
    }


    private LocalBroadcastManager mLocalBroadcastManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static field must be set before startSDKService, which builds its Intent from
        // myContext. The broadcast manager must exist before any sendLocalMessage call.
        myContext = this;
        initLocalManager();
        startSDKService();
    }

    private void initLocalManager() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void sendLocalMessage(@NonNull String str) {
        Intent it = new Intent(str);
        // Delivered only inside this process, to receivers registered for that action. The intent
        // carries no extras. Calling this before onCreate fails, because the manager is still
        // null.
        mLocalBroadcastManager.sendBroadcast(it);
    }

    private void startSDKService() {
        Intent it = new Intent(myContext, SDKCoreService.class);
        // Starting a service that is already running does not create a second instance on Android.
        myContext.startService(it);
    }

    public abstract byte getPnpUnitType();

    public abstract byte getPnpUnitSubType();

    public abstract byte getVersion();

    public abstract byte getDevieType();

    public abstract byte getCustomerId();

    public abstract int getLTAppId();

    @NonNull
    public abstract String getLTAppKey();

    public abstract int getLTDevId();

    public abstract NetManagerType netManagerType();

    public abstract int getIPV4Port();

    public final void stopApplication() {
        // Returns as soon as the broadcast is queued; the work happens in whichever receiver
        // handles the action.
        sendLocalMessage(PrivateConstant.StopSDKService_Action);
    }

    public final void clearApplication() {
        sendLocalMessage(PrivateConstant.ClearApplication_Action);
    }

    public final void startUpLongTooth() {
        sendLocalMessage(PrivateConstant.StartUpLongTooth_Action);
    }

    /////////////////////////////////////// stack of activity /////////////////////////////////////

    private List<Activity> mForegroundActivityStack = null;
    /**
     * Both lists are created lazily on the first push. Duplicates are allowed, and remove drops
     * only one occurrence.
     */
    private List<Activity> mActivityStack = null;

    final void pushActivity(@NonNull Activity activity) {
        if (mActivityStack == null) {
            mActivityStack = new ArrayList<>();
        }
        mActivityStack.add(activity);
    }

    final void popActivity(@NonNull Activity activity) {
        if (mActivityStack != null) {
            mActivityStack.remove(activity);
        }
    }

    public final void popAllActivitys() {
        if (mActivityStack != null) {
            for (Activity a : mActivityStack) {
                // Each activity is finished, but the list is not cleared here; entries leave it
                // only through popActivity.
                a.finish();
            }
        }
    }

    final void pushForegroundActivity(@NonNull Activity a) {
        if (mForegroundActivityStack == null) {
            mForegroundActivityStack = new ArrayList<>();
        }
        // Sent only when the foreground list is empty at push time. Example: pushing A sends it,
        // pushing B does not, and after both are popped, pushing C sends it again.
        if (mForegroundActivityStack.size() == 0) {
            sendLocalMessage(PrivateConstant.KeepAlive_Action);
        }
        mForegroundActivityStack.add(a);
    }

    final void popForegroundActivity(@NonNull Activity a) {
        if (mForegroundActivityStack != null) {
            mForegroundActivityStack.remove(a);
        }
    }

    public boolean autoPnp() {
        return false;
    }

    public boolean DEBUG() {
        return true;
    }

    public boolean printJson() {
        return false;
    }

    /**
     * The default returns null for every address and command; subclasses override it to supply
     * their own responses.
     */
    public AbstractResponse processCustomerResponse(@NonNull String address, short cmd) {
        return null;
    }

    public SubscriberInfoIndex[] getSubscriberIndexs() {
        return null;
    }

    /**
     * 客户可重写
     */
    public String[] getCryptCodeBook() {
        return null;
    }

    /////////////////////////////////// EventBus 通知 ///////////////////////////////////////

    public AbstractPublisher getPublisher() {
        // By default the shared EventBusPublisher instance is returned.
        return EventBusPublisher.instance();
    }

    public Properties getLTProperties() {
        // Builds a new Properties object on each call with two fixed entries; subclasses override
        // this to change them.
        Properties p = new Properties();
        p.setProperty("longtooth.thread.pool", "10");
        p.setProperty("longtooth.register.host", "register.example");
        return p;
    }
}

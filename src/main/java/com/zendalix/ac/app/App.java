/*
 * Application subclass that runs a fixed start-up sequence and exposes static helpers that other
 * code calls through the base class's static App.getContext(). onCreate calls the base onCreate
 * first, then suppresses the hidden-API warning, writes the logger settings and starts the
 * resident service, and finally installs LeakCanary. The RefWatcher from LeakCanary is kept in
 * mRefWatcher for refWatcherWatch to use. The overrides at the end give the base class its
 * EventBus subscriber index, its customer id and its JSON-printing flag.
 */
package com.zendalix.ac.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Application;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.zendalix.ac.EventBusIndex;
import com.zendalix.ac.activity.dialog.ActivityStatckManager;
import com.zendalix.ac.service.ResidentService;
import com.zendalix.ac.utils.Constants;
import com.obbefen.logger.Settings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class App extends AG300Application {

    private static final String TAG = "App";

    /**
     * Stays null until installLeakCanary runs, and stays null for good in LeakCanary's analyzer
     * process; refWatcherWatch turns into a no-op then.
     */
    private RefWatcher mRefWatcher;

    @Override
    public void onCreate() {
        // Runs before the set-up steps below, several of which reach this application through the
        // static App.getContext().
        super.onCreate();
        closeAndroidPDialog();
        setupLoggerProperties();
        startResidentService();
        setupJPushNotification(this);
        installLeakCanary();
    }

    /**
     * Static, so it can be called without an App instance; it stores the log file path, the zip
     * file path and the zip password as logger settings.
     */
    public static void setupLoggerProperties() {
        Settings.set("com.obbefen.logger.log_file_path", Constants.LOG_FILE_PATH);
        Settings.set("com.obbefen.logger.zip_file_path", Constants.LOG_ZIP_FILE_PATH);
        Settings.set("com.obbefen.logger.zip_file_pwd", Constants.LOG_ZIP_FILE_PWD);
    }

    /**
     * 监视 owner 实例是否泄漏
     *
     * @param owner 被监视的对象
     */
    public static void refWatcherWatch(Object owner) {
        if (null == owner) {
            return;
        }
        // Relies on App.getContext() returning this App instance, since the cast fails for any
        // other type.
        App application = (App) App.getContext();
        RefWatcher refWatcher = application.mRefWatcher;
        if (null != refWatcher) {
            refWatcher.watch(owner);
        }
    }

    /**
     * Finishes every tracked activity, stops the resident service, then asks the base class to
     * stop the application. fakeExitApplication differs by leaving the service running and calling
     * clearApplication instead.
     */
    public static void trulyExitApplication() {
        ActivityStatckManager.finishAllActivity();
        ResidentService.stopService(App.getContext());
        App.getContext().stopApplication();
    }

    public static void fakeExitApplication() {
        ActivityStatckManager.finishAllActivity();
        App.getContext().clearApplication();
    }

    public static void startResidentService() {
        ResidentService.startSelf(App.getContext());
    }


    private void installLeakCanary() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        // Reached only outside the analyzer process, so only the app's own process gets a watcher.
        mRefWatcher = LeakCanary.install(this);
    }

    public static void resumeJPush() {
    }

    public static void stopJPush() {
    }

    public static void setupJPushNotification(@NonNull Context context) {
    }

    /**
     * 关闭Android P的隐藏API警告弹窗
     */
    @SuppressLint("PrivateApi")
    private void closeAndroidPDialog() {
        // The two try blocks are independent, so a failure in the first does not skip the second;
        // reflection errors are only printed.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets the current ActivityThread through its static currentActivityThread method and
            // sets its mHiddenApiWarningShown flag to true, so the warning counts as already
            // shown.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SubscriberInfoIndex[] getSubscriberIndexs() {
        // An array of exactly one generated EventBus index, handed to the base class.
        SubscriberInfoIndex[] subscriberInfos = new SubscriberInfoIndex[1];
        subscriberInfos[0] = new EventBusIndex();
        return subscriberInfos;
    }

    @Override
    public byte getCustomerId() {
        return Constants.TECO_AC_CUSTOMER_ID;
    }

    @Override
    public boolean printJson() {
        return true;
    }
}

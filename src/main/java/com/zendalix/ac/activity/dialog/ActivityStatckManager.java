/*
 * Keeps two static lists of activities that are used from the main thread. aStack holds every
 * pushed activity in push order, and its last element counts as the top. The foreground list
 * tracks activities reported as visible. App.stopJPush runs when the foreground list goes from
 * empty to one entry, and App.resumeJPush runs when it becomes empty again. Callers must pair each
 * push with a pop or remove; an activity left in a list stays referenced.
 */
package com.zendalix.ac.activity.dialog;

import android.app.Activity;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.zendalix.ac.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity堆栈管理器
 */

public class ActivityStatckManager {
    private static final String TAG = ActivityStatckManager.class.getSimpleName();

    private static List<Activity> aStack = new ArrayList<>();

    /**
     * Created lazily on the first foreground push; null and empty both mean no activity is in the
     * foreground.
     */
    private static List<Activity> foregroundActivityStack = null;

    @MainThread
    public static Activity obtainTopActivity() {
        // Returns the most recently pushed activity still in the list, or null when the list is
        // empty.
        return aStack != null && !aStack.isEmpty() ? aStack.get(aStack.size() - 1) : null;
    }

    @MainThread
    public static void pushActivity(@NonNull Activity activity) {
        if (aStack != null) {
            aStack.add(activity);
        }
    }

    @MainThread
    public static void popuActivity(@NonNull Activity activity) {
        if (aStack != null) {
            // The activity is finished only if it was in the list, so popping an unknown or
            // already removed activity does nothing; removeActivity drops it without finishing.
            if (aStack.remove(activity)) {
                activity.finish();
            }
        }
    }

    @MainThread
    public static void removeActivity(@NonNull Activity activity) {
        if (aStack != null) {
            aStack.remove(activity);
        }
    }
    @MainThread
    public static void finishAllActivity() {
        if (aStack != null) {
            for (Activity ac : aStack) {
                ac.finish();
            }
            // Clearing after the loop, instead of removing inside the for-each, avoids
            // ConcurrentModificationException from the iterator.
            aStack.clear();
        }
    }

    @MainThread
    public static boolean isExitActivity(@NonNull Class activityClass) {
        if (aStack != null){
            for (Activity ac : aStack){
                // isInstance also matches subclasses, so any instance of a subclass of
                // activityClass counts.
                if (activityClass.isInstance(ac)){
                    return true;
                }
            }
        }
        return  false;
    }

    @MainThread
    public static void pushForegroundActivity(@NonNull Activity activity) {
        if (foregroundActivityStack == null) {
            foregroundActivityStack = new ArrayList<>();
        }

        // The check comes before the add, so stopJPush fires only on the empty-to-one step;
        // pushing the same activity twice adds two entries, which then need two pops.
        if (foregroundActivityStack.size() == 0) {
            App.stopJPush();
        }

        foregroundActivityStack.add(activity);
    }

    @MainThread
    public static void popForegroundActivity(@NonNull Activity activity) {
        if (foregroundActivityStack != null) {
            // remove drops only the first matching entry.
            foregroundActivityStack.remove(activity);

            if (foregroundActivityStack.isEmpty()) {
                App.resumeJPush();
            }
        }
    }

    /**
     * True while at least one activity is between onStart and onStop.
     */
    @MainThread
    public static boolean hasForegroundActivity() {
        return foregroundActivityStack != null && !foregroundActivityStack.isEmpty();
    }
}

/*
 * Stand-in for JPush's cn.jpush.android.api.JPushInterface (the app's JPush client SDK is not served
 * by any registry here). Only the three broadcast constants and the two calls PushRelatedReceiver
 * makes. There is no push service: nothing registers and no push notification is ever shown, so
 * clearAllNotifications has nothing to clear, and getRegistrationID is "" unless a test or run has
 * sent the ACTION_REGISTRATION_ID broadcast as a sticky broadcast, whose EXTRA_REGISTRATION_ID it
 * then returns.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private JPushInterface() {
    }

    /** No push service shows notifications, so there is nothing to remove. */
    public static void clearAllNotifications(Context context) {
    }

    /** The registration id from a sticky ACTION_REGISTRATION_ID broadcast, or "" (not registered yet). */
    public static String getRegistrationID(Context context) {
        if (context == null) {
            return "";
        }
        try {
            Intent sticky = context.getApplicationContext()
                    .registerReceiver(null, new IntentFilter(ACTION_REGISTRATION_ID));
            String id = sticky == null ? null : sticky.getStringExtra(EXTRA_REGISTRATION_ID);
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }
}

/*
 * Wraps one Notification.Builder made from the constructor's context: each setter passes its
 * argument to that builder and returns this, so calls can be chained. build returns whatever the
 * wrapped builder produces. Only setChannelId does more than forward its argument, and below API
 * 26 it changes nothing. Calls take effect in order, so a second call to the same setter replaces
 * the first value.
 */
package com.obbefen.compat.notificationutil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

/**
 * Notification.Builder that also works on Android 8+: setChannelId creates the channel there and
 * is ignored before.
 */
public class NotificationCompatBuilder {

    private final Context mContext;
    /**
     * Every setter changes this one builder; the notification's state lives only here.
     */
    private final Notification.Builder mBuilder;

    @SuppressWarnings("deprecation")
    public NotificationCompatBuilder(@NonNull Context context) {
        mContext = context;
        // This constructor is deprecated from API 26 in favour of one taking a channel id, but it
        // exists on every level; setChannelId attaches the channel afterwards.
        mBuilder = new Notification.Builder(context);
    }

    public NotificationCompatBuilder setChannelId(String id, CharSequence name, int importance) {
        // NotificationChannel and createNotificationChannel exist only from API 26, so older
        // devices never reach them.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // If the service is unavailable, no channel is registered, but the builder still gets
            // the id.
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(id, name, importance));
            }
            mBuilder.setChannelId(id);
        }
        return this;
    }

    public NotificationCompatBuilder setContentTitle(CharSequence title) {
        mBuilder.setContentTitle(title);
        return this;
    }

    public NotificationCompatBuilder setContentText(CharSequence text) {
        mBuilder.setContentText(text);
        return this;
    }

    public NotificationCompatBuilder setContentIntent(PendingIntent intent) {
        mBuilder.setContentIntent(intent);
        return this;
    }

    public NotificationCompatBuilder setTicker(CharSequence ticker) {
        mBuilder.setTicker(ticker);
        return this;
    }

    public NotificationCompatBuilder setWhen(long when) {
        mBuilder.setWhen(when);
        return this;
    }

    public NotificationCompatBuilder setOngoing(boolean ongoing) {
        mBuilder.setOngoing(ongoing);
        return this;
    }

    @SuppressWarnings("deprecation")
    public NotificationCompatBuilder setDefaults(int defaults) {
        mBuilder.setDefaults(defaults);
        return this;
    }

    public NotificationCompatBuilder setSmallIcon(int icon) {
        mBuilder.setSmallIcon(icon);
        return this;
    }

    @SuppressWarnings("deprecation")
    public NotificationCompatBuilder setContent(RemoteViews views) {
        mBuilder.setContent(views);
        return this;
    }

    public Notification build() {
        return mBuilder.build();
    }
}

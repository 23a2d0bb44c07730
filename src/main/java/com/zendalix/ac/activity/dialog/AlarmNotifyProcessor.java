/*
 * Plays the motor alarm tone in a loop until a delayed handler message stops it after
 * ALARM_DURATION, or until stopAlarmNotifySound is called earlier. Every stop releases the player,
 * cancels the pending message and publishes AlarmNotifyDismissEvent on the event bus.
 */
package com.zendalix.ac.activity.dialog;

import android.media.MediaPlayer;
import android.os.Message;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.zendalix.ac.R;
import com.zendalix.ac.app.App;
import com.zendalix.ac.event.AlarmNotifyDismissEvent;

/**
 * 报警提示音频处理器
 *
 * @see AlarmNotifyDialog
 */
public class AlarmNotifyProcessor implements Handler.HandlerCallBack {
    private static final int STOP_ALARM_NOTIFY_TONE = 0x2002;
    /**
     * 1 * 60 * 1000 = 60000 ms, one minute.
     */
    private static final int ALARM_DURATION = 1 * 60 * 1000;

    private MediaPlayer warningPlayer = null;
    private Handler mHandler = null;

    /**
     * 播放报警提示音
     */
    public void playAlarmNotifySound() {
        if (mHandler == null) {
            mHandler = new Handler(this);
        }
        // The pending stop is dropped before a new one is posted, so a second play stops a full
        // minute after that call, not on the earlier schedule.
        mHandler.removeMessages(STOP_ALARM_NOTIFY_TONE);

        // An existing player is reused, so repeated calls do not start overlapping tones.
        if (warningPlayer == null) {
            warningPlayer = MediaPlayer.create(App.getContext(), R.raw.motor_alarming);
            warningPlayer.setLooping(true);
            warningPlayer.start();
        }

        mHandler.sendEmptyMessageDelayed(STOP_ALARM_NOTIFY_TONE, ALARM_DURATION);
    }

    /**
     * 停止报警提示音
     */
    public void stopAlarmNotifySound() {
        if (warningPlayer != null) {
            if (warningPlayer.isPlaying()) {
                warningPlayer.stop();
            }
            warningPlayer.release();
            // Setting it to null makes the next play create a fresh player.
            warningPlayer = null;
        }

        if (mHandler != null) {
            mHandler.removeMessages(STOP_ALARM_NOTIFY_TONE);
        }

        // This is published on every call, even when nothing was playing; a dismissal after the
        // timeout already stopped the tone publishes a second event.
        EventBusPublisher.instance().publish(new AlarmNotifyDismissEvent());
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what){
            case STOP_ALARM_NOTIFY_TONE:
                stopAlarmNotifySound();
                break;
        }
    }
}

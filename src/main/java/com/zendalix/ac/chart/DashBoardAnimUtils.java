/*
 * Turns numeric readings into rotations of a gauge view, queuing target angles and playing them
 * one at a time. While a rotation runs, the head of endQueue is its target; it is removed when
 * that rotation ends, and onAnimationEnd then starts the next, each beginning at the previous end
 * angle. The view is held weakly, and once it is gone or no longer visible the queued angles are
 * dropped.
 */
package com.zendalix.ac.chart;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.ralrarel.sdk.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

@UiThread
public class DashBoardAnimUtils implements Animation.AnimationListener {
    private static final String TAG = "DashBoardAnimUtils";
    /**
     * Offset added to every target angle; at 0 it has no effect.
     */
    private static final double AngleDifference = 0f;

    private LinkedList<Double> endQueue = new LinkedList<>();
    private double begin = 0;
    private double end = 0;
    private WeakReference<View> target;

    public DashBoardAnimUtils(@NonNull View target) {
        this.target = new WeakReference<>(target);
    }

    public void updateValue(String value) {
        double val = 0;
        try {
            // Null or unparsable text leaves val at 0, which maps to an angle of 0.
            val = Double.valueOf(value);
        } catch (Exception ignore) {
        }
        animation(calculateTheAnimationEndAngle(val));
    }

    private void animation(double endAngle) {
        // An empty queue means nothing is running, so the new angle starts at once and stays at
        // the head; otherwise it waits for onAnimationEnd.
        if (endQueue.isEmpty()) {
            endQueue.addLast(endAngle);
            nextAnimation(false);
        } else {
            endQueue.addLast(endAngle);
        }
    }

    /**
     * Also drops the queued values, so the next value starts a rotation at once. They are dropped
     * first, as clearing a running rotation ends it and onAnimationEnd would start the next one.
     */
    public void clearAnimation() {
        View view = target.get();
        if (view != null) {
            endQueue.clear();
            view.clearAnimation();
            // Zeroing begin and end makes the next rotation start from 0 degrees.
            end = 0;
            begin = 0;
        } else {
            if (endQueue != null) {
                endQueue.clear();
                endQueue = null;
            }
        }
    }

    private void nextAnimation(boolean dequeue) {
        View view = target.get();
        if (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                clearAnimation();
                return;
            }
            if (!endQueue.isEmpty()) {
                // dequeue is true only after a rotation ends, to drop the angle just reached; the
                // first call keeps the head because it is the target about to run.
                if (dequeue) {
                    endQueue.removeFirst();
                }
                if (endQueue.isEmpty()) return;

                // Starting from the last end keeps the needle continuous: readings that give 90
                // then 45 rotate from 0 to 90, then from 90 to 45.
                begin = end;
                end = endQueue.getFirst() + AngleDifference;
                LogUtil.i(TAG, "********************begin:" + begin + "***end:" + end);
                // Pivots at the view's right edge, vertical middle; fillAfter keeps the final
                // angle after the 1000 ms rotation.
                RotateAnimation animation = new RotateAnimation((float) begin, (float) end, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                animation.setAnimationListener(this);
                view.startAnimation(animation);
            }
        } else {
            if (endQueue != null) {
                endQueue.clear();
                endQueue = null;
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animation.setAnimationListener(null);
        nextAnimation(true);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * 這裡目前针对特定的公式計算結果值
     */
    private static double calculateTheAnimationEndAngle(double value) {
        double result = 0;
        // Maps readings 0 to 7 linearly onto 0 to 180 degrees and clamps outside that range: 3.5
        // gives 90, 10 gives 180, -1 gives 0.
        if (value >= 7) {
            result = 180;
        } else if (value <= 0) {
            result = 0;
        } else if ((value > 0) && (value < 7)) {
            result = (value - 0) * 180 / 7;
        }
        return result;
    }
}

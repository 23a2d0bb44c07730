/*
 * Stand-in for AndroidSwipeLayout's com.daimajia.swipe.SimpleSwipeListener (not served by any registry
 * here): a SwipeLayout.SwipeListener with empty callbacks to override.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
    }

    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
    }
}

/*
 * Stand-in for AndroidSwipeLayout's com.daimajia.swipe.SwipeLayout (com.daimajia.swipe:library, not
 * served by any registry here). Compile-level: a FrameLayout with an open status that starts and
 * stays Close unless close() is asked of an open layout, and the swipe listeners it reports that
 * close to. There is no swipe gesture.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle, Open, Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private Status mStatus = Status.Close;
    private boolean mClickToClose = false;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Status getOpenStatus() {
        return mStatus;
    }

    public void setClickToClose(boolean clickToClose) {
        mClickToClose = clickToClose;
    }

    public boolean isClickToClose() {
        return mClickToClose;
    }

    /** Closes an open layout at once (smooth or not) and tells the listeners. */
    public void close(boolean smooth) {
        if (mStatus == Status.Close) {
            return;
        }
        for (SwipeListener l : new ArrayList<>(mSwipeListeners)) {
            l.onStartClose(this);
        }
        mStatus = Status.Close;
        for (SwipeListener l : new ArrayList<>(mSwipeListeners)) {
            l.onClose(this);
        }
    }

    public void addSwipeListener(SwipeListener l) {
        if (l != null) {
            mSwipeListeners.add(l);
        }
    }

    public void removeSwipeListener(SwipeListener l) {
        mSwipeListeners.remove(l);
    }
}

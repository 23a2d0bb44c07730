/*
 * Shows a focusable PopupWindow as a drop-down below a parent view and dismisses it when any
 * direct child of the popup's root is clicked. The window is built on the first show with the
 * given content, size and click wiring. Later calls only show it again if it is hidden, so a
 * different popView passed later is ignored.
 */
package com.zendalix.ac.activity.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * @see PopupWindow
 */

public class SelectPopuWindow implements View.OnClickListener {
    private PopupWindow popWindow;

    /**
     * Both default to WRAP_CONTENT; the second constructor accepts pixel sizes or the LayoutParams
     * constants.
     */
    private int mLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public SelectPopuWindow() {
    }

    public SelectPopuWindow(int mLayoutWidth, int mLayoutHeight) {
        this.mLayoutWidth = mLayoutWidth;
        this.mLayoutHeight = mLayoutHeight;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showPopuWindow(@NonNull View parent, @NonNull View popView) {
        if (popWindow == null) {
            popWindow = new PopupWindow(popView, mLayoutWidth, mLayoutHeight, true);
            popWindow.setTouchable(true);
            // An interceptor that returns false passes every touch on to the popup's normal
            // handling.
            popWindow.setTouchInterceptor((view, motionEvent) -> false);
            // Color 0 gives the window a fully transparent background drawable.
            popWindow.setBackgroundDrawable(new ColorDrawable(0));
            // Only direct children get this listener, replacing any click listener they had.
            // Nested views do not close the popup, and a popView that is not a ViewGroup gets no
            // click-to-dismiss.
            if (popView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) popView;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    viewGroup.getChildAt(i).setOnClickListener(this);
                }
            }
            popWindow.showAsDropDown(parent);
        } else if (!popWindow.isShowing()) {
            popWindow.showAsDropDown(parent);
        }
    }

    public void dismissPopuWindow() {
        // Before the first show no window exists, so this does nothing.
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismissPopuWindow();
    }
}

/*
 * Makes a horizontally scrolling row whose content view is as wide as the screen, with a menu view
 * beside it that is revealed by scrolling. On the first measure it finds both child views by id
 * and connects their clicks. Layout then records the menu width as the full open scroll distance.
 * On touch release, the row snaps open or closed depending on how far it was dragged. A registered
 * listener is told of open and close changes and of clicks.
 */
package com.zendalix.ac.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.zendalix.ac.R;

public class MySwipeLayout extends HorizontalScrollView {
    private ViewGroup menuLayout;
    private ViewGroup contentLayout;
    private OnSwipeListener onSwipeListener;
    private int scrollWidth = 0;
    /**
     * Holds the scroll position at touch down. On release it becomes the drag distance, and then
     * the snap target.
     */
    private int scroll;
    /**
     * True while the menu is open (scrolled by scrollWidth).
     */
    private boolean swipe = false;
    private boolean clickToClose = true;
    private ConstraintLayout.LayoutParams contentLayoutParams;


    public MySwipeLayout(Context context) {
        super(context);
        initView();
    }

    public MySwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MySwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Sized once from the display width when the view is built; it does not change on later
        // rotation or resizing.
        int width = getResources().getDisplayMetrics().widthPixels;
        // Content width equals the display width, so the menu starts off screen.
        contentLayoutParams = new ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.MATCH_PARENT);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
    }

    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    /**
     * Resets the state and scrolls back to 0 without calling the listener; callers that need
     * onSwipe(false) must send it themselves, as onContentClick does.
     */
    public void closeMenu() {
        swipe = false;
        scroll = 0;
        smoothScrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child lookup runs only once. The layout must contain views with ids
        // swipe_content_layout and swipe_menu_layout, because both are used right away. It runs
        // here because the framework measures before onLayout, which reads menuLayout.
        if(contentLayout == null) {
            contentLayout = findViewById(R.id.swipe_content_layout);
            menuLayout = findViewById(R.id.swipe_menu_layout);
            contentLayout.setLayoutParams(contentLayoutParams);

            menuLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClick(v);
                }
            });
            contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentClick();
                }
            });
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                scroll = getScrollX();
                // Passed to super so the scroll view follows the finger during the drag.
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scroll = getScrollX() - scroll;
                // With a 200 px menu, the threshold is 20 px: a 30 px drag in either direction
                // toggles the state, and a 15 px drag snaps back to where it was.
                if(Math.abs(scroll) > scrollWidth * 0.1f) {
                    if(swipe)
                        scroll = 0;
                    else
                        scroll = scrollWidth;
                    swipe = !swipe;
                    onSwipe(swipe);
                } else {
                    if(swipe)
                        scroll = scrollWidth;
                    else
                        scroll = 0;
                }
                smoothScrollTo(scroll, 0);
                // The release is handled here and not passed to super, and smoothScrollTo above
                // sets the final position.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The menu's measured width is the distance between closed (0) and open.
        scrollWidth = menuLayout.getMeasuredWidth();
        super.onLayout(changed, l, t, r, b);
    }

    private void onSwipe(boolean swipe) {
        if(onSwipeListener != null)
            onSwipeListener.onSwipe(swipe, this);
    }

    private void onContentClick() {
        // While the menu is open, a content click is never passed on as onContentClick. It closes
        // the menu only with clickToClose; otherwise the menu stays open.
        if(swipe) {
            if(clickToClose) {
                closeMenu();
                swipe = false;
                onSwipe(false);
            }
        } else {
            if(onSwipeListener != null)
                onSwipeListener.onContentClick(this);
        }
    }

    private void onMenuClick(View menu) {
        if(onSwipeListener != null)
            onSwipeListener.onMenuClick(this, menu);
    }

    /**
     * Callbacks for open and close changes, for a content click while closed, and for a click on
     * the menu view.
     */
    public interface OnSwipeListener{
        void onSwipe(boolean swipe, MySwipeLayout layout);

        void onContentClick(MySwipeLayout layout);

        void onMenuClick(MySwipeLayout layout, View menu);
    }
}

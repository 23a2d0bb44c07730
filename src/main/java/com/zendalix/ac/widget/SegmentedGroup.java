package com.zendalix.ac.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * RadioGroup of segment buttons (statistics type switch) that can show or hide a single button.
 * check() of the button that is already checked reports it to the listener again, so a caller
 * that re-selects the same segment for new content still hears about it.
 */
public class SegmentedGroup extends RadioGroup {

    /**
     * Kept here because the superclass holds its copy privately.
     */
    private OnCheckedChangeListener mListener;

    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        mListener = listener;
    }

    @Override
    public void check(@IdRes int id) {
        // RadioGroup.check() is silent when id is already checked.
        if (id != View.NO_ID && id == getCheckedRadioButtonId() && mListener != null) {
            mListener.onCheckedChanged(this, id);
            return;
        }
        super.check(id);
    }

    /**
     * Sets the visibility of the child with the given id; an unknown id is ignored.
     */
    public void setVisibility(@IdRes int childId, int visibility) {
        View child = findViewById(childId);
        if (child != null) {
            child.setVisibility(visibility);
        }
    }
}

/*
 * Lets a radio button report a click when it is already checked; a plain RadioButton stays checked
 * and sends nothing on that click. performClick compares the checked state before and after the
 * click. When the button was checked both times, rePerformChecked sends the event again. It goes
 * to the listener set on this button if there is one, or else to the parent RadioGroup's listener,
 * which it reads through reflection.
 */
package com.zendalix.ac.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.lang.reflect.Field;

@SuppressLint("AppCompatCustomView")
public class ReCheckedRadioButton extends RadioButton {

    /**
     * Kept here because the parent class offers no getter for its listener.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    public ReCheckedRadioButton(Context context) {
        super(context);
    }

    public ReCheckedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReCheckedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ReCheckedRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void rePerformChecked() {
        if(listener !=  null) {
            listener.onCheckedChanged(this, isChecked());
        } else {
            try {
                RadioGroup group = (RadioGroup) getParent();
                // Depends on the platform RadioGroup having a private field with this exact name.
                // If the field is missing, or the parent is not a RadioGroup, the exception is
                // caught and printed and no event is sent.
                Field listenerField = RadioGroup.class.getDeclaredField("mOnCheckedChangeListener");
                listenerField.setAccessible(true);
                RadioGroup.OnCheckedChangeListener changeListener = (RadioGroup.OnCheckedChangeListener) listenerField.get(group);
                if (changeListener != null)
                    changeListener.onCheckedChanged(group, getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean performClick() {
        boolean old = isChecked();
        boolean click = super.performClick();
        boolean now = isChecked();
        // A first click on an unchecked button changes the state and notifies in the normal way;
        // only a click on a button that is already checked is sent again.
        if(old && now)
            rePerformChecked();
        return click;
    }

    @Override
    public void setOnCheckedChangeListener( @Nullable CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        this.listener = listener;
    }
}

package com.zendalix.ac;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toast.makeText as Android gives it to an app of targetSdkVersion 28: the toast holds a view with the text in
 * android.R.id.message (UIUtils styles that view). Robolectric's own ShadowToast makes a toast without a view.
 * Registered for every test in robolectric.properties.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        FrameLayout view = new FrameLayout(context);
        view.addView(message);
        toast.setView(view);
        return toast;
    }

    @Implementation
    protected void setText(CharSequence s) {
        super.setText(s);
        if (getView() != null) {
            ((TextView) getView().findViewById(android.R.id.message)).setText(s);
        }
    }
}

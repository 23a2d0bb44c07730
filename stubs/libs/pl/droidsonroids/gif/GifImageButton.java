/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageButton (the served library's
 * native decoder cannot load under Robolectric). An ImageButton whose image resources
 * (setImageResource and the layout's android:src) become a GifDrawable, so the app's
 * (GifDrawable) getDrawable() casts hold.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.io.IOException;

public class GifImageButton extends ImageButton {

    public GifImageButton(Context context) {
        super(context);
    }

    public GifImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySrc(attrs);
    }

    public GifImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySrc(attrs);
    }

    public GifImageButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        applySrc(attrs);
    }

    private void applySrc(AttributeSet attrs) {
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(GifImageView.ANDROID_NS, "src", 0);
        if (resId != 0 && !isInEditMode()) {
            setImageResource(resId);
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (resId == 0) {
            super.setImageResource(resId);
            return;
        }
        try {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } catch (IOException e) {
            super.setImageResource(resId);
        }
    }
}

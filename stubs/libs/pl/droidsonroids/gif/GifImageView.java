/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView (the served library's native
 * decoder cannot load under Robolectric). An ImageView whose image resources (setImageResource and
 * the layout's android:src) become a GifDrawable, so the app's (GifDrawable) getDrawable() casts hold.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySrc(attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySrc(attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        applySrc(attrs);
    }

    private void applySrc(AttributeSet attrs) {
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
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

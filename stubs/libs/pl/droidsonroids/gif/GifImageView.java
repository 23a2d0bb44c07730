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
        applySrc(this, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySrc(this, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        applySrc(this, attrs);
    }

    /** The layout's android:src goes through the view's setImageResource. */
    static void applySrc(ImageView view, AttributeSet attrs) {
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (resId != 0 && !view.isInEditMode()) {
            view.setImageResource(resId);
        }
    }

    /** The resource as a GifDrawable; null for 0 or a resource it cannot read. */
    static GifDrawable gif(ImageView view, int resId) {
        try {
            return resId == 0 ? null : new GifDrawable(view.getResources(), resId);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void setImageResource(int resId) {
        GifDrawable gif = gif(this, resId);
        if (gif == null) {
            super.setImageResource(resId);
        } else {
            setImageDrawable(gif);
        }
    }
}

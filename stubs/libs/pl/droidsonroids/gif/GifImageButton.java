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

public class GifImageButton extends ImageButton {

    public GifImageButton(Context context) {
        super(context);
    }

    public GifImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GifImageView.applySrc(this, attrs);
    }

    public GifImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        GifImageView.applySrc(this, attrs);
    }

    public GifImageButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        GifImageView.applySrc(this, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        GifDrawable gif = GifImageView.gif(this, resId);
        if (gif == null) {
            super.setImageResource(resId);
        } else {
            setImageDrawable(gif);
        }
    }
}

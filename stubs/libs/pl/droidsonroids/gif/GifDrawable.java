/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable. The served library (1.2.29)
 * decodes with its own native code, which cannot load on the JVM under Robolectric; this stand-in
 * hands decoding to Android's decoder instead: ImageDecoder (an AnimatedImageDrawable for a GIF) or,
 * failing that, BitmapFactory (the first frame as a BitmapDrawable), or an empty drawable when the
 * resource cannot be decoded at all. Like the library it starts playing at once; setLoopCount(0)
 * loops forever, stop() halts, reset() plays again from the first frame.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.os.Build;

import java.io.IOException;

public class GifDrawable extends DrawableWrapper implements Animatable {

    private int mLoopCount = -1;

    public GifDrawable(Resources res, int id) throws IOException {
        super(decode(res, id));
        start();
    }

    private static Drawable decode(Resources res, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Drawable d = ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, id));
                if (d != null) {
                    return d;
                }
            } catch (Exception | LinkageError e) {
                // fall back to BitmapFactory
            }
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(res, id);
            if (bitmap != null) {
                return new BitmapDrawable(res, bitmap);
            }
        } catch (Exception | LinkageError e) {
            // fall through to an empty drawable
        }
        return new ColorDrawable(Color.TRANSPARENT);
    }

    private AnimatedImageDrawable animated() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Drawable d = getDrawable();
            if (d instanceof AnimatedImageDrawable) {
                return (AnimatedImageDrawable) d;
            }
        }
        return null;
    }

    /** How many times the animation plays; 0 means forever. */
    public void setLoopCount(int loopCount) {
        mLoopCount = loopCount;
        AnimatedImageDrawable d = animated();
        if (d != null) {
            d.setRepeatCount(loopCount <= 0 ? AnimatedImageDrawable.REPEAT_INFINITE : loopCount - 1);
        }
    }

    public int getLoopCount() {
        return mLoopCount;
    }

    @Override
    public void start() {
        AnimatedImageDrawable d = animated();
        if (d != null) {
            d.start();
        }
    }

    @Override
    public void stop() {
        AnimatedImageDrawable d = animated();
        if (d != null) {
            d.stop();
        }
    }

    @Override
    public boolean isRunning() {
        AnimatedImageDrawable d = animated();
        return d != null && d.isRunning();
    }

    /** Plays the animation again from its first frame. */
    public void reset() {
        AnimatedImageDrawable d = animated();
        if (d != null) {
            d.stop();
            d.start();
        }
        invalidateSelf();
    }
}

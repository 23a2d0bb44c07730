/*
 * Static UI helpers: a screen-power check, a loading gif placed in a container, one reused styled
 * Toast, dialog window sizing, resource lookups, a cached LayoutInflater, a downsampled bitmap
 * decode, and finishing an activity that was brought to front. Most helpers get resources and
 * system services from App.getContext() rather than from a caller's context. Two static fields are
 * shared by every call: TOAST and inflater. Each is created on its first use and then kept for the
 * rest of the process.
 */
package com.zendalix.ac.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalix.ac.R;
import com.zendalix.ac.app.App;

import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifImageView;

public class UIUtils {

    /**
     * Single Toast shared by both toast() overloads. Built and styled once in getSingleToast;
     * later calls only change its text and duration, so messages reuse this one object and never
     * create a new Toast.
     */
    private static Toast TOAST;
    /**
     * Cached by getInflater on its first call and returned on every later call.
     */
    private static LayoutInflater inflater;

    /**
     * Returns false when no PowerManager can be obtained. From API 20 (KITKAT_WATCH) it asks
     * isInteractive; on older devices it falls back to isScreenOn.
     */
    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        }
        return pm.isScreenOn();
    }

    /**
     * Pass null to create a new GifImageView, sized x70 by x70 and laid out for the container's
     * type. Pass a view returned earlier to reuse it with its layout params left as they are. The
     * view is returned so the caller can pass it back on the next call.
     */
    public static GifImageView addLoading(@NonNull ViewGroup container, @Nullable GifImageView loading) {
        Context ctx = container.getContext();
        // only a newly created view gets the gif and layout params
        final boolean isNew = loading == null;
        if (isNew) {
            loading = new GifImageView(ctx);
        }
        if (isNew) {
            //set up the gif data set to the gifview.
            loading.setImageResource(R.mipmap.ic_loading);
            // Pixel size of R.dimen.x70, truncated to int and used for both width and height.
            int wh = (int) UIUtils.getDimensionPixelSize(R.dimen.x70);
            if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(wh, wh);
                params.gravity = Gravity.CENTER;
                loading.setLayoutParams(params);
            } else if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = (new RelativeLayout.LayoutParams(wh, wh));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                loading.setLayoutParams(params);
            } else if (container instanceof ConstraintLayout) {
                // Each side of the view is constrained to the container's own id.
                ConstraintLayout.LayoutParams params = (new ConstraintLayout.LayoutParams(wh, wh));
                params.topToTop = container.getId();
                params.bottomToBottom = container.getId();
                params.leftToLeft = container.getId();
                params.rightToRight = container.getId();
                loading.setLayoutParams(params);
            } else {
                // Any other container type gets plain params with this size and no centering rule.
                loading.setLayoutParams(new ViewGroup.LayoutParams(wh, wh));
            }
        }

        // A negative index means the view is not a child here yet. All existing children are then
        // removed so the loading view is shown alone. If it is already attached, nothing is
        // removed or added again.
        if (container.indexOfChild(loading) < 0) {
            container.removeAllViews();
            container.addView(loading);
        }

        container.setVisibility(View.VISIBLE);
        return loading;
    }

    @SuppressLint("ShowToast")
    public static void toast(String string) {
        getSingleToast(string).show();
    }

    public static void toast(@StringRes int id) {
        // Resolves the string resource with no format arguments, then shows it through the shared
        // toast.
        getSingleToast(UIUtils.getString(id)).show();
    }

    @SuppressLint("ShowToast")
    private static Toast getSingleToast(String string) {
        if (TOAST == null) {
            //如果Toast还没有产生
            TOAST = Toast.makeText(App.getContext(), string, Toast.LENGTH_SHORT);
            View toastView = TOAST.getView();
            toastView.setBackgroundResource(R.mipmap.toast_background);
            toastView.setMinimumHeight((int) UIUtils.getDimensionPixelSize(R.dimen.x110));
            toastView.setMinimumWidth((int) UIUtils.getDimensionPixelSize(R.dimen.x500));
            TextView msgView = toastView.findViewById(android.R.id.message);
            msgView.setTextColor(UIUtils.getColor(android.R.color.black));
            // The size is already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX applies
            // it without any second density or font scaling.
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getDimensionPixelSize(R.dimen.x45));
        } else {
            TOAST.setDuration(Toast.LENGTH_SHORT);
            TOAST.setText(string);
        }
        return TOAST;
    }

    public static void setWindowWidth(Context context, Dialog dialog, int width) {
        // Width is in pixels and the window is centered. The edited attributes take effect only
        // once they are written back with setAttributes.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }

    public static void setWindowFullScreen(Context context, Dialog dialog) {
        // Sizes the dialog window to the default display's width and height in pixels, taken from
        // the given context's WindowManager.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }

    //-----------------------------------------------------实用方法----------------------------------------------------------

    /**
     * 获取颜色
     *
     * @param id
     * @return
     */
    public static int getColor(@ColorRes int id) {
        return App.getContext().getResources().getColor(id);
    }

    /**
     * 获取图片
     *
     * @param id
     * @return
     */
    public static Drawable getDrawable(@DrawableRes int id) {
        return App.getContext().getResources().getDrawable(id);
    }

    /**
     * 获取string.xml中的字符串
     *
     * @return
     */
    public static String getString(@StringRes int id, Object... formatAgrs) {
        // With null or empty varargs, it uses the plain lookup, so the string is returned without
        // formatting. With arguments, the resource is used as a format string.
        String string = null;
        if (formatAgrs == null || formatAgrs.length == 0) {
            string = App.getContext().getResources().getString(id);
        } else {
            string = App.getContext().getResources().getString(id, formatAgrs);
        }
        return string;
    }

    /**
     * 获取dimen值的像素值
     *
     * @param id
     * @return
     */
    public static float getDimensionPixelSize(@DimenRes int id) {

        // The framework rounds to a whole int, which is then widened to float, so the result never
        // has a fraction.
        return App.getContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * 获取dimen值的dp值
     *
     * @param id
     * @return
     */
    public static float getDimensionDPSize(@DimenRes int id) {
        // dp = px / density. For example, 30 px at density 1.5 gives 20.0. Because px was rounded
        // first, the result can differ slightly from the declared dp value.
        return getDimensionPixelSize(id) / App.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * 获取布局加载器
     *
     * @return
     */
    public static LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) App.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    public static View inflate(@LayoutRes int res) {
        // With a null root, the parent layout params declared on the layout's root element are not
        // applied.
        return getInflater().inflate(res, null);
    }

    public static View inflate(@LayoutRes int res, ViewGroup root) {
        // With a non-null root, the inflated view is attached to root and root is what gets
        // returned.
        return getInflater().inflate(res, root);
    }

    /**
     * "inflater.inflate(R.layout.your_layout, yourParentLayout, true);"
     *
     * @param res
     * @param root
     * @param attachToRoot
     * @return
     */
    public static View inflate(@LayoutRes int res, ViewGroup root, boolean attachToRoot) {
        return getInflater().inflate(res, root, attachToRoot);
    }

    //压缩一下图片质量
    public static Bitmap compressDrawable(int resId) {
        // Decodes in two passes. The first reads only the image size. The second decodes pixels,
        // downsampled by the larger whole-number ratio of image size to screen size.
        Context context = App.getContext();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // In this mode the decode returns no bitmap and only fills outWidth and outHeight.
        opts.inJustDecodeBounds = true;
        try (InputStream is = context.getResources().openRawResource(resId)) {
            BitmapFactory.decodeStream(is, null, opts);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 再次解析,inSampleSize 为缩放倍数
        BitmapFactory.Options optsRGB = new BitmapFactory.Options();
        // ALPHA_8 keeps only the alpha channel of each pixel.
        optsRGB.inPreferredConfig = Bitmap.Config.ALPHA_8;
        optsRGB.inPurgeable = true;
        optsRGB.inInputShareable = true;
        final int width = opts.outWidth;
        final int height = opts.outHeight;

        final Resources resources = context.getResources();
        final int currentWidth = resources.getDisplayMetrics().widthPixels;
        final int currentHeight = resources.getDisplayMetrics().heightPixels;
        // Integer division truncates. A 3000x4000 image on a 1080x1920 screen gives ratios 2 and
        // 2, so inSampleSize is 2. An image smaller than the screen gives 0, and BitmapFactory
        // treats 0 as 1 (no downsampling).
        final int widthRatio = width / currentWidth;
        final int heightRatio = height / currentHeight;

        optsRGB.inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        Bitmap bitmap = null;
        // The resource is opened again because the first stream was consumed and closed. If this
        // decode fails, null is returned.
        try (InputStream is2 = context.getResources().openRawResource(resId)) {
            bitmap = BitmapFactory.decodeStream(is2, null, optsRGB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void checkActivityBroughtFront(@NonNull Activity activity) {
        // Finishes the activity when its launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        // otherwise it does nothing.
        Intent intent = activity.getIntent();
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            activity.finish();
        }
    }
}

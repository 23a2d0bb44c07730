/*
 * Shows a fixed pager of full-screen GIF guide pages, one per entry in GUIDE_RESES, and reports
 * changes of the primary page to a listener. Each page view is created with its animation stopped.
 * setPrimaryItem remembers the current and previous views, so the listener receives both the page
 * left and the page now shown.
 */
package com.zendalix.ac.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zendalix.ac.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GuidePagerAdapter extends PagerAdapter{
    private static final int[] GUIDE_RESES = new int[]{
        R.mipmap.guide_first, R.mipmap.guide_last
    };
    private GifImageView mCurrentView;
    private GifImageView mOldView;
    private OnPrimaryChangedListener mListener;

    public GuidePagerAdapter(OnPrimaryChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return GUIDE_RESES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The objects returned by instantiateItem are the page views themselves, so an identity
        // check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createGifImageView(container,position);
    }

    private static GifImageView createGifImageView(ViewGroup container, int position){
        GifImageView imageView = new GifImageView(container.getContext());
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cast on the next line requires every resource in GUIDE_RESES to decode to a
        // GifDrawable. A loop count of 0 makes the animation repeat without end once it is
        // started, and stop leaves it paused when the page is created.
        imageView.setImageResource(GUIDE_RESES[position]);
        GifDrawable gifDrawable = (GifDrawable)imageView.getDrawable();
        gifDrawable.setLoopCount(0);
        gifDrawable.stop();
        container.addView(imageView);
        return imageView;
    }


    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);

        // ViewPager calls setPrimaryItem repeatedly for the same page, so this check fires the
        // listener only when the page really changes; on the first change the old view passed is
        // null.
        if(object == mCurrentView)
            return;
        mOldView = mCurrentView;
        mCurrentView = (GifImageView)object;
        if(mListener != null){
            mListener.onPrimaryChanged(mOldView,mCurrentView);
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    public interface OnPrimaryChangedListener{
        void onPrimaryChanged(GifImageView oldView, GifImageView newView);
    }
}

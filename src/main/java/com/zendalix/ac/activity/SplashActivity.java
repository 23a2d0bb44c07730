/*
 * Shows the splash screen and, through the SplashView callbacks, either sets a compressed
 * background image or inflates a two-page guide from a view stub and gives it a GuidePagerAdapter.
 * When the adapter reports a page change, the previous page's GIF stops, the new one restarts, and
 * the title, tip and indicator follow the pager's current position. The guide button appears on
 * the last page, and clicking it leads to login. Both start methods finish this activity after
 * launching the next screen.
 */
package com.zendalix.ac.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendalix.ac.R;
import com.zendalix.ac.adapter.GuidePagerAdapter;
import com.zendalix.ac.presenter.SplashPresenter;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.SplashView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends BaseActivity<SplashPresenter> implements SplashView,
        GuidePagerAdapter.OnPrimaryChangedListener {
    /**
     * These arrays are indexed by the pager position, so each needs one entry per guide page; with
     * two entries, only positions 0 and 1 are valid.
     */
    private static final int[] GUIDE_INDICATORS = {R.id.guide_indicator_first, R.id.guide_indicator_last};
    private static final int[] GUIDE_TITLE = {R.string.guide_title_first, R.string.guide_title_last};
    private static final int[] GUIDE_TIP = {R.string.guide_tip_first, R.string.guide_tip_last};

    private ImageView mSplashIV;
    private ViewPager mGuideVP;
    private Button mGuideBTN;
    private TextView mGuideTitleTV;
    private TextView mGuideTipTV;
    private RadioGroup mGuideRG;
    private GuidePagerAdapter mAdapter;

    @Override
    protected SplashPresenter createPresenter() {
        return new SplashPresenter(this, getIntent());
    }

    @Override
    protected void _beforeCreated(@Nullable Bundle savedInstanceState) {
        super._beforeCreated(savedInstanceState);
        UIUtils.checkActivityBroughtFront(this);
    }

    @Override
    protected void _onCreated(Bundle savedInstanceState) {
        mSplashIV = findViewById(R.id.splash_iv);
    }

    @Override
    public void onPrimaryChanged(GifImageView prevView, GifImageView nextView) {
        // prevView may be null, so only the incoming page is handled unconditionally; both
        // drawables are cast to GifDrawable, so every guide page must hold a GIF.
        if (prevView != null) {
            ((GifDrawable) prevView.getDrawable()).stop();
        }
        ((GifDrawable) nextView.getDrawable()).reset();

        // The position comes from the pager, not from the callback arguments, and it must be 0 or
        // 1 to index the arrays above.
        int position = mGuideVP.getCurrentItem();
        mGuideTitleTV.setText(GUIDE_TITLE[position]);
        mGuideTipTV.setText(GUIDE_TIP[position]);
        mGuideRG.check(GUIDE_INDICATORS[position]);
        // Position 1 is the last page; the button is only ever made visible here and never hidden,
        // so it stays after paging back to the first page.
        if (position == 1) {
            mGuideBTN.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void _onClick(View view) {
        // In this class the guide button is the only view given this listener, so a click here
        // means leaving the guide for login.
        startLoginActivity();
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_splash;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void showGuideViewPager(boolean show) {
        // When show is false, or when the guide already has an adapter, the else branch runs and
        // sets the splash background instead.
        if (show && mAdapter == null) {
            // A view stub inflates only once, so the guide views are looked up on the first show
            // and reused afterwards.
            if (mGuideVP == null) {
                View guideView = ((ViewStubCompat) findViewById(R.id.splash_welcom_vs)).inflate();
                mGuideVP = guideView.findViewById(R.id.guide_vp);
                mGuideBTN = guideView.findViewById(R.id.guide_btn);
                mGuideTitleTV = guideView.findViewById(R.id.guide_title_tv);
                mGuideTipTV = guideView.findViewById(R.id.guide_tip_tv);
                mGuideRG = guideView.findViewById(R.id.guide_indicator_rg);

                mGuideBTN.setOnClickListener(this);
            }
            mAdapter = new GuidePagerAdapter(this);
            mGuideVP.setAdapter(mAdapter);
        } else {
            mSplashIV.setImageBitmap(UIUtils.compressDrawable(R.mipmap.splash_background));
        }
    }

    @Override
    public void onBackPressed() {
        // 不允许返回
    }

    @Override
    public void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes the splash from the back stack, so back from login does not return
        // here.
        finish();
    }

    @Override
    public void startMainActivity() {
        Intent mainActi = new Intent(this, MainActivity.class);
        // MainActivity receives this class's simple name under Constants.Key_Extra as the name of
        // the screen that launched it.
        mainActi.putExtra(Constants.Key_Extra, getClass().getSimpleName());
        startActivity(mainActi);
        finish();
    }

}

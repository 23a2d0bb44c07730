/*
 * Callbacks for a splash screen: show the guide pager, or open login or main.
 */
package com.zendalix.ac.view;

public interface SplashView extends BaseView {
    void showGuideViewPager(boolean needShowGuideViewpager);

    void startLoginActivity();

    void startMainActivity();
}

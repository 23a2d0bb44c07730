/*
 * Base fragment that inflates the layout a subclass names and can attach a presenter to its
 * lifecycle. onCreate asks the subclass for a presenter and registers it as a lifecycle observer,
 * so the presenter's annotated callbacks follow the fragment. onViewCreated and onDestroyView are
 * forwarded to it by hand.
 */
package com.zendalix.ac.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendalix.ac.app.App;
import com.zendalix.ac.presenter.FGBasePresenter;

public class BaseFragment<P extends FGBasePresenter> extends Fragment {

    protected P mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePresenter();
    }

    /**
     * createPresenter may return null, and each later use checks for null, so a fragment without a
     * presenter skips every presenter call.
     */
    private void onCreatePresenter() {
        mPresenter = createPresenter();
        // 将Presenter作为订阅者加入到当前Fragment中
        if (mPresenter != null) {
            getLifecycle().addObserver(mPresenter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != mPresenter) {
            mPresenter.onViewCreated();
        }
    }

    @Override
    public void onDestroyView() {

        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
        App.refWatcherWatch(this);
        super.onDestroyView();
    }

    /**
     * Fragment需要presenter时重写该方法
     */
    protected P createPresenter() {
        return null;
    }

    /**
     * 获取布局文件
     */
    protected int getContentLayoutResId() {
        return 0;
    }
}

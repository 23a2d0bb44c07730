/*
 * Lists vibration measurement rows in a vertical RecyclerView with a drawable divider. The
 * presenter is built from the launching intent and delivers ControlTable rows through updateDatas.
 * Each delivery hands the list to the adapter and hides the loading GIF. The no-data tip is shown
 * instead when the list is empty.
 */
package com.zendalix.ac.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendalix.ac.R;
import com.zendalix.ac.adapter.VibrMeasureAdapter;
import com.zendalix.ac.bean.ControlTable;
import com.zendalix.ac.presenter.VibrMeasurePresenter;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.VibrMeasureView;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 震动测量界面
 *
 * @see VibrMeasurePresenter
 * @see VibrMeasureView
 * @see VibrMeasureAdapter
 */
public class VibrMeasureActivity extends BaseActivity<VibrMeasurePresenter> implements VibrMeasureView {
    private GifImageView mLoadingGIFV;
    private TextView mNoDataTipsTV;
    private VibrMeasureAdapter mAdapter;
    private RecyclerView mVibrMeasureRV;

    @Override
    protected VibrMeasurePresenter createPresenter() {
        return new VibrMeasurePresenter(this, getIntent());
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleBackDrawable(R.mipmap.back_sign);
        setTitleBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.menu_vibr_measure_txt);
        // The title size is set to 20F only when CommonUtils.isEN() reports English; other locales
        // keep the size from the layout.
        if (CommonUtils.isEN()) {
            setTitleTextSize(20F);
        }
        mLoadingGIFV = findViewById(R.id.loading_gifv);
        mNoDataTipsTV = findViewById(R.id.no_data_tv);
        mVibrMeasureRV = findViewById(R.id.vibr_measure_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The divider uses the header_divider_bg mipmap instead of the default list divider.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.mipmap.header_divider_bg));
        mVibrMeasureRV.setLayoutManager(layoutManager);
        mVibrMeasureRV.addItemDecoration(itemDecoration);
        mAdapter = new VibrMeasureAdapter();
        mVibrMeasureRV.setAdapter(mAdapter);
    }

    @Override
    public void updateDatas(List<ControlTable> vibrRTDatas) {
        // mAdapter is null only until _onCreated has run.
        if (mAdapter != null) {
            mAdapter.submitList(vibrRTDatas);
        }

        // An empty list shows the tip, and a list of three rows hides it; either way the loading
        // GIF is gone after the first delivery.
        boolean isEmpty = CommonUtils.isEmpty(vibrRTDatas);
        mNoDataTipsTV.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mLoadingGIFV.setVisibility(View.GONE);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_vibr_measure;
    }
}

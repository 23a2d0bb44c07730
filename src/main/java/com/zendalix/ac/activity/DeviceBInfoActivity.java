/*
 * Shows a device's basic information as a vertical list with dividers, filled by a presenter that
 * receives this screen's launch intent. It differs from the data status screen in its title text,
 * the divider drawable and a larger title size in English. Each updateDatas call replaces the
 * adapter's list, toggles the no-data text, and hides the loading animation.
 */
package com.zendalix.ac.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.adapter.DeviceBInfoAdapter;
import com.zendalix.ac.presenter.DeviceBInfoPresenter;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.DeviceBInfoView;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DeviceBInfoActivity extends BaseActivity<DeviceBInfoPresenter> implements DeviceBInfoView {

    private GifImageView mLoadingGIFV;
    private TextView mNoDataTipsTV;
    private RecyclerView mDeviceBInfoRV;
    private DeviceBInfoAdapter mAdapter;

    @Override
    protected DeviceBInfoPresenter createPresenter() {
        return new DeviceBInfoPresenter(this, getIntent());
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);

        setTitleBackDrawable(R.mipmap.back_sign);
        setTitleBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.menu_device_binfo_txt);
        // Only when CommonUtils.isEN() is true is the title size set to 20f, so every other
        // language keeps the default title size.
        if(CommonUtils.isEN()) {
            setTitleTextSize(20f);
        }

        mLoadingGIFV = findViewById(R.id.loading_gifv);
        mNoDataTipsTV = findViewById(R.id.no_data_tv);
        mDeviceBInfoRV = findViewById(R.id.device_binfo_rv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The header divider image is set on the decoration before it is attached, so every row
        // gap uses that drawable instead of the default one.
        itemDecoration.setDrawable(UIUtils.getDrawable(R.mipmap.header_divider_bg));

        mDeviceBInfoRV.setLayoutManager(linearLayoutManager);
        mDeviceBInfoRV.addItemDecoration(itemDecoration);

        mAdapter = new DeviceBInfoAdapter();
        mDeviceBInfoRV.setAdapter(mAdapter);
    }

    @Override
    public void updateDatas(List<AG300Response.DeviceDetailInfoItem> items) {
        if(mAdapter != null) {
            // The items go to the adapter as delivered, and the no-data text depends only on the
            // empty check below.
            mAdapter.submitList(items);
        }

        boolean noData = CommonUtils.isEmpty(items);
        mNoDataTipsTV.setVisibility(noData ? View.VISIBLE : View.GONE);
        // The spinner is hidden on every update, including an empty one, so an empty result leaves
        // only the no-data text visible.
        mLoadingGIFV.setVisibility(View.GONE);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_device_binfo;
    }

}

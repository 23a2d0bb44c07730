/*
 * Lists a device's categories in an expandable list and offers a quick-view pop-up from the
 * title's home button. The pop-up leads to the device's basic info, vibration measurement and
 * alarm record screens. The presenter, built from the launch intent, pushes grouped data through
 * updateDatas and chooses between the common and the vibration chart screens. Both chart launchers
 * share startChartsActivity, which attaches the clicked parameter list, the clicked parameter, the
 * category type and the device details. Each pop-up screen gets the same "Key_DeviceInfo"
 * parcelable that this screen was started with.
 */
package com.zendalix.ac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.activity.dialog.SelectPopuWindow;
import com.zendalix.ac.adapter.DeviceInfoAdapter;
import com.zendalix.ac.bean.DeviceInfoWrap;
import com.zendalix.ac.event.DeviceCategoryClickEvent;
import com.zendalix.ac.presenter.DeviceInfoPresenter;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.DeviceInfoView;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DeviceInfoActivity extends BaseActivity<DeviceInfoPresenter> implements DeviceInfoView {
    /**
     * 设备目录
     */
    private ExpandableListView mDeviceInfoELV;
    private TextView mNoDataTipsTV;
    private GifImageView mLoadingGIFV;

    /**
     * 快速查看
     */
    private SelectPopuWindow mPopuWindow;
    private View mPopuAnchor;
    private View mPopuContentView;

    /**
     * 适配器
     */
    private DeviceInfoAdapter mAdapter;

    @Override
    protected DeviceInfoPresenter createPresenter() {
        return new DeviceInfoPresenter(this, getIntent());
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);

        setTitleBackDrawable(R.mipmap.back_sign);
        // The home button gets the add icon and is made visible here, and a tap on it opens the
        // quick-view pop-up through onTitleHomeClick.
        setTitleHomeDrawable(R.mipmap.add_sign);
        setTitleBtnVisibility(View.VISIBLE, View.VISIBLE);
        setTitleText(R.string.device_info_title);

        mLoadingGIFV = findViewById(R.id.loading_gifv);
        mNoDataTipsTV = findViewById(R.id.no_data_tv);
        mDeviceInfoELV = findViewById(R.id.device_info_elv);

        mAdapter = new DeviceInfoAdapter();
        mDeviceInfoELV.setAdapter(mAdapter);
    }

    @Override
    protected void onTitleHomeClick() {
        showPopuWindow();
    }

    @Override
    protected void _onClick(View view) {
        // The pop-up is dismissed before the id check, so any handled click closes it. Only the
        // three menu buttons build an intent, and every other view falls to the null default and
        // opens nothing.
        dismissPopuWindow();
        Intent toActivityIntent;
        switch (view.getId()) {
            case R.id.menu_device_binfo_btn:
                toActivityIntent = new Intent(this, DeviceBInfoActivity.class);
                break;
            case R.id.menu_vibr_measure_btn:
                toActivityIntent = new Intent(this, VibrMeasureActivity.class);
                break;
            case R.id.menu_alarm_record_btn:
                toActivityIntent = new Intent(this, AlarmRecordsActivity.class);
                break;
            default:
                toActivityIntent = null;
                break;
        }
        if (toActivityIntent != null) {
            // The device info is forwarded under the same "Key_DeviceInfo" key, so whichever
            // screen is chosen receives the device this screen was opened for.
            toActivityIntent.putExtra("Key_DeviceInfo", (Parcelable) getParacable("Key_DeviceInfo"));
            startActivity(toActivityIntent);
        }
    }

    /**
     * The pop-up and its inflated content are created once, on first use, and reused afterwards,
     * so the listeners below are attached only once. It is anchored to the inherited home button
     * mHomeBTN.
     */
    private void showPopuWindow() {
        if (mPopuWindow == null) {
            mPopuWindow = new SelectPopuWindow();
            mPopuContentView = UIUtils.inflate(R.layout.layout_device_info_menu);

            // Registering the menu's root view lets a tap on empty menu space reach the default
            // branch of _onClick, which only closes the pop-up.
            mPopuContentView.setOnClickListener(this);

            mPopuContentView.findViewById(R.id.menu_alarm_record_btn).setOnClickListener(this);
            mPopuContentView.findViewById(R.id.menu_device_binfo_btn).setOnClickListener(this);
            mPopuContentView.findViewById(R.id.menu_vibr_measure_btn).setOnClickListener(this);
        }
        mPopuWindow.showPopuWindow(mHomeBTN, mPopuContentView);
    }

    private void dismissPopuWindow() {
        if (mPopuWindow != null) {
            mPopuWindow.dismissPopuWindow();
        }
    }

    @Override
    public void updateDatas(List<DeviceInfoWrap> dataList) {
        if (mAdapter != null) {
            mAdapter.updateDatas(dataList, mDeviceInfoELV);
        }

        boolean noData = CommonUtils.isEmpty(dataList);
        mNoDataTipsTV.setVisibility(noData ? View.VISIBLE : View.GONE);
        mLoadingGIFV.setVisibility(View.GONE);
    }

    /**
     * Both chart launchers use this method and differ only in their target class. The keys,
     * including the spelling "Key_CategroyType", must match what the chart screens read.
     */
    private void startChartsActivity(@NonNull Intent intent, @NonNull DeviceCategoryClickEvent e, @NonNull AG300Response.DeviceDetailInfo deviceDetailInfo) {
        intent.putParcelableArrayListExtra("Key_ParaIndexs", e.getClickedParaList());
        // The casts to Parcelable select the putExtra overload that takes Parcelable values.
        intent.putExtra("Key_ParaIndex", (Parcelable) e.getClickedPara());
        intent.putExtra("Key_CategroyType", e.getCategoryType());
        intent.putExtra("Key_DeviceInfo", (Parcelable) deviceDetailInfo);
        startActivity(intent);
    }

    @Override
    public void startCommonChartsActivity(@NonNull DeviceCategoryClickEvent e, @NonNull AG300Response.DeviceDetailInfo deviceDetailInfo) {
        Intent intent = new Intent(this, CommonChartsActivity.class);
        startChartsActivity(intent, e, deviceDetailInfo);
    }

    @Override
    public void startVibrChartsActivity(@NonNull DeviceCategoryClickEvent e, @NonNull AG300Response.DeviceDetailInfo deviceDetailInfo) {
        Intent intent = new Intent(this, VibrChartsActivity.class);
        startChartsActivity(intent, e, deviceDetailInfo);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_device_info;
    }

}

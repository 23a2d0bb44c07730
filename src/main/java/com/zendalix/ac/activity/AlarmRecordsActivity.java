/*
 * Shows the alarm history for one device, chosen by the extras the presenter reads from the
 * launching intent. The presenter drives the screen through the AlarmRecordsView callbacks.
 * showLoadingView shows the loading animation, and updateDatas fills the list and swaps the
 * animation for the list or a no-data tip. The contacts and maintenance buttons ask the presenter
 * for contact lists. The presenter answers with startContactActivity or showNoContactInfoToast,
 * and can also request permissions and start a phone call.
 */
package com.zendalix.ac.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.adapter.AlarmRecordsAdapter;
import com.zendalix.ac.presenter.AlarmRecordsPresenter;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.AlarmRecordsView;
import com.obbefen.compat.permissionutil.PermissionInterface;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class AlarmRecordsActivity extends BaseActivity<AlarmRecordsPresenter> implements AlarmRecordsView {
    private RecyclerView mAlarmRecordsRV;
    private AlarmRecordsAdapter mAdapter;
    private GifImageView mLoadingGIFV;
    private TextView     mNoDataTipsTV;
    private Button       mMainTainBTN;
    private Button       mContactBTN;

    @Override
    protected AlarmRecordsPresenter createPresenter() {
        // The intent carries the device selection, for example the Key_DeviceInfo extra set by
        // AlarmNotifyActivity.
        return new AlarmRecordsPresenter(this, getIntent());
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_alarm_records;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleBackDrawable(R.mipmap.back_sign);
        setTitleBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.menu_alarm_records_txt);
        View rltLayout = findViewById(R.id.alarm_records_rlayout);
        mLoadingGIFV = rltLayout.findViewById(R.id.loading_gifv);
        mNoDataTipsTV = rltLayout.findViewById(R.id.no_data_tv);
        mAlarmRecordsRV = rltLayout.findViewById(R.id.alarm_records_rv);
        LinearLayoutManager mLayoutManger = new LinearLayoutManager(this);
        mAlarmRecordsRV.setLayoutManager(mLayoutManger);
        mAlarmRecordsRV.setAdapter(mAdapter = new AlarmRecordsAdapter());
        mMainTainBTN = rltLayout.findViewById(R.id.maintance_btn);
        mContactBTN = rltLayout.findViewById(R.id.contact_btn);
        // When CommonUtils.isEN is true, both buttons shrink to size 12 (scaled pixels by
        // default).
        if(CommonUtils.isEN()){
            mMainTainBTN.setTextSize(12);
            mContactBTN.setTextSize(12);
        }
        mMainTainBTN.setOnClickListener(this);
        mContactBTN.setOnClickListener(this);
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()){
            case R.id.contact_btn:
                // Code 0x01 selects contacts and 0x02 maintenance. The presenter passes the matching
                // title back through startContactActivity.
                mPresenter.startContactsActivity(0x01);
                break;
            case R.id.maintance_btn:
                mPresenter.startContactsActivity(0x02);
                break;
        }
    }

    @Override
    public void showLoadingView() {
        // The no-data tip is hidden while loading, so it doesn't appear together with the
        // animation.
        mNoDataTipsTV.setVisibility(View.GONE);
        mLoadingGIFV.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoContactInfoToast() {
        UIUtils.toast(R.string.there_is_no_contact_txt);
    }

    @Override
    public void updateDatas(List<AG300Response.AlarmHistoryInfoItem> items) {
        if(mAdapter!=null){
            mAdapter.submitList(items);
        }
        // The tip shows when CommonUtils.isEmpty reports the list empty, while the loading
        // animation is hidden either way.
        boolean isNoData = CommonUtils.isEmpty(items);
        mNoDataTipsTV.setVisibility(isNoData ? View.VISIBLE : View.GONE);
        mLoadingGIFV.setVisibility(View.GONE);
    }

    @Override
    public void startContactActivity(ArrayList<AG300Response.FAEContactInfoItem> contactInfoItems, int titleResId) {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putParcelableArrayListExtra("Key_ContactsInfo", contactInfoItems);
        // The title extra holds a string resource id, which ContactsActivity shows as its title.
        intent.putExtra("Key_Title", titleResId);
        startActivity(intent);
    }

    @Override
    public void requestPermission(@NonNull PermissionInterface permissionInterface) {
        // Delegates to the base class's permission helper, which calls back through the given
        // PermissionInterface.
        getPermissionHelper().requestPermissions(permissionInterface);
    }

    /**
     * ACTION_CALL dials straight away and needs the CALL_PHONE permission. The lint check is
     * turned off here, so that permission must already be granted, for example through
     * requestPermission, before this is called.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void startSystemCallActivity(@NonNull AG300Response.FAEContactInfoItem contactInfoItem) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactInfoItem.number));
        // Sets the flags outright rather than adding to them, so NEW_TASK is the only flag on this
        // intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

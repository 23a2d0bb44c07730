/*
 * Home screen with a side drawer menu, a bar chart, device and node counts, and a device list. The
 * presenter, built from the launch intent, pushes data in through updateDatas and updateBarChart
 * and can ask for the register service to be started. Once the drawer is closed, the back key is
 * left to the presenter. Drawer items open the add-account, accounts and notification setup
 * screens, or compose a feedback message with the zipped log attached. The chart delegate is
 * created on the first chart update, and its jobs are cleared when the screen is destroyed.
 */
package com.zendalix.ac.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.zendalix.ac.R;
import com.zendalix.ac.adapter.MainDevicesAdapter;
import com.zendalix.ac.bean.ChartDataSet;
import com.zendalix.ac.bean.DevicesWrap;
import com.zendalix.ac.chart.BarChartDelegate;
import com.zendalix.ac.chart.TecoACChartSimples;
import com.zendalix.ac.presenter.MainPresenter;
import com.zendalix.ac.service.RegisterService;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.MainView;
import com.obbefen.logger.Logger;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity<MainPresenter> implements MainView, NavigationView.OnNavigationItemSelectedListener {

    /**
     * 滑动菜单容器
     */
    private DrawerLayout mDrawerLayout;
    private NavigationView mMenuNV;
    private TextView mAppVersionTV;

    /**
     * 主页内容
     */
    private ImageButton mOpenMenuBTN;
    private FrameLayout mChartLayout;
    private TextView mDevicesNumTV;
    private TextView mNodesNumTV;
    private RecyclerView mDevicesRV;
    private GifImageView mLoadingGIFV;

    private MainDevicesAdapter mAdapter;

    private BarChartDelegate mBarChartDelegate;

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        // Chart jobs are cleared before the base teardown runs. mBarChartDelegate is still null
        // here if no chart data ever arrived.
        TecoACChartSimples.clearChartJobs(mBarChartDelegate);
        super.onDestroy();
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);

        mDrawerLayout = findViewById(R.id.drawerLayout);
        mMenuNV = mDrawerLayout.findViewById(R.id.main_menu);
        // keep the menu icons in their own colors
        mMenuNV.setItemIconTintList(null);
        mMenuNV.setNavigationItemSelectedListener(this);

        mAppVersionTV = mMenuNV.findViewById(R.id.main_app_version_tv);
        mAppVersionTV.setText("V1.2.0");

        ViewGroup contentLayout = mDrawerLayout.findViewById(R.id.main_content);
        mOpenMenuBTN = contentLayout.findViewById(R.id.title_menu);
        mChartLayout = contentLayout.findViewById(R.id.main_chart_fl);
        mLoadingGIFV = contentLayout.findViewById(R.id.loading_gifv);
        mDevicesNumTV = contentLayout.findViewById(R.id.main_devices_num_tv);
        mNodesNumTV = contentLayout.findViewById(R.id.main_nodes_num_tv);
        mDevicesRV = contentLayout.findViewById(R.id.main_devices_rv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.devices_divider));
        mDevicesRV.setLayoutManager(linearLayoutManager);
        mDevicesRV.addItemDecoration(itemDecoration);

        mAdapter = new MainDevicesAdapter();
        mDevicesRV.setAdapter(mAdapter);

        // Only the menu button goes through this activity's click handling, while drawer entries
        // arrive through onNavigationItemSelected.
        mOpenMenuBTN.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only when the drawer is closed does the presenter
        // decide whether to exit the app.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mPresenter.backPressedProcessExitApp();
        }
    }

    @Override
    protected void _onClick(View view) {
        if (mOpenMenuBTN == view) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_add_btn:
                startActivity(new Intent(this, AddAccountActivity.class));
                break;
            case R.id.main_menu_devices_btn:
                startActivity(new Intent(this, AccountsActivity.class));
                break;
            case R.id.main_menu_feedback_btn:
                try {
                    // The log is zipped first so that the file at Constants.LOG_ZIP_FILE_PATH
                    // exists before it is attached. Any exception from zipping, building the URI
                    // or starting the chooser ends in the no-mail-client toast.
                    Logger.zipLogFile();
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/octet-stream");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.CONTACT_SERVICE_EMAIL});
                    intent.putExtra(Intent.EXTRA_SUBJECT, UIUtils.getString(R.string.suggest_report_subject));
                    // The body text is filled with the device model, the Android release and the
                    // app version, in that order, through the string resource's format arguments.
                    intent.putExtra(Intent.EXTRA_TEXT, UIUtils.getString(R.string.suggest_report_text, Build.MODEL, Build.VERSION.RELEASE, CommonUtils.getAppVersion()));
                    // The file is shared through a content URI whose authority is the package name
                    // plus ".fileprovider". FileProvider.getUriForFile throws if that authority or
                    // the file's path is not configured for the app.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(Constants.LOG_ZIP_FILE_PATH)));
                    startActivity(Intent.createChooser(intent, UIUtils.getString(R.string.suggest_report_title)));
                } catch (Exception e) {
                    UIUtils.toast(R.string.suggest_report_no_mail_client);
                }
                break;
            case R.id.main_menu_notifies_btn:
                startActivity(new Intent(this, NotifySetupActivity.class));
                break;
            default:
                break;
        }
        // Returning false means the tapped item is not shown as selected, so the drawer keeps no
        // highlighted entry.
        return false;
    }

    @Override
    public void updateDatas(@NonNull DevicesWrap wrap) {
        // All four updates are inside the adapter check, so a call made before _onCreated changes
        // nothing, counts included. A wrap with 3 devices and 12 nodes would show "3" and "12".
        if (mAdapter != null) {
            mAdapter.submitList(wrap.getDevicesList());
            mDevicesNumTV.setText(String.valueOf(wrap.getDevicesNum()));
            mNodesNumTV.setText(String.valueOf(wrap.getNodesNum()));
            mLoadingGIFV.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateBarChart(@NonNull ChartDataSet<BarEntry> barDataSet) {
        // The chart is built inside mChartLayout on the first data set only, and later calls reuse
        // the same delegate and just replace its data.
        if (mBarChartDelegate == null) {
            mBarChartDelegate = TecoACChartSimples.createNodesNumBarChart(mChartLayout);
        }
        mBarChartDelegate.setData(barDataSet);
    }

    @Override
    public void startRegisterService() {
        startService(new Intent(this, RegisterService.class));
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_main;
    }

}

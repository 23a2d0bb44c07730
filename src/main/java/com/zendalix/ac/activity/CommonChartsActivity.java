/*
 * Shows a screen with a grid of parameters and, below it, a chart for the selected parameter. The
 * base class inflates the layout into its content area and calls _onCreated to bind the views, and
 * only then creates the presenter. From then on the presenter drives the screen through the
 * CommonChartsView callbacks. It sets the title and grid, picks the first statistics type, pushes
 * parameter lists, and sends line or bar chart data. The user can pick a statistics type with the
 * segmented buttons, which this class forwards to the presenter as 0, 1 or 2. A horizontal fling
 * on the bar chart is forwarded through onBarChartFling. Both chart delegates are created on first
 * use inside one shared container and are reused for every later render.
 */
package com.zendalix.ac.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.zendalix.ac.R;
import com.zendalix.ac.adapter.CommonChartsAdapter;
import com.zendalix.ac.bean.ChartDataSet;
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.chart.BarChartDelegate;
import com.zendalix.ac.chart.LineChartDelegate;
import com.zendalix.ac.chart.TecoACChartSimples;
import com.zendalix.ac.presenter.CommonChartsPresenter;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.CommonChartsView;
import com.zendalix.ac.widget.HorizontalDecoration;
import com.zendalix.ac.widget.SegmentedGroup;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 通用统计图页面
 * <br>
 * 此页面将参数信息通过 {@link RecyclerView} 展示，并展示选中参数对应的统计图
 */

public class CommonChartsActivity extends BaseActivity<CommonChartsPresenter> implements CommonChartsView, RadioGroup.OnCheckedChangeListener, OnChartGestureListener {

    // Vars
    private final static int horizontalMinDistance = 25;

    /**
     * A fling counts as horizontal only if its vertical travel between the down and up events
     * stays below this many pixels.
     */
    private final static int verticalMaxDistance = 240;

    /**
     * A fling must be faster than this in X, in the units of the velocity the chart library
     * reports, to count as a swipe.
     */
    private final static int minVelocity = 500;

    // UI
    private SegmentedGroup mSwitchButton;
    private RadioButton mStatisTypeRightRBTN;
    private RecyclerView mCommonChartsRV;
    private FrameLayout mChartContainer;
    private CommonChartsAdapter mAdapter;
    private TextView mChartTitleTV;
    /**
     * Holds the loading view returned by UIUtils.addLoading, which is passed back on each call.
     */
    private GifImageView mLoadingView;

    // Charts
    private LineChartDelegate mLineChartDelegate;
    /**
     * Stays null until updateBarChart first runs, so onDestroy and the reset helpers may see null
     * here.
     */
    private BarChartDelegate mBarChartDelegate;

    @Override
    protected CommonChartsPresenter createPresenter() {
        // The base class calls this only after _onCreated, so every view field is already bound
        // when the presenter is built.
        return new CommonChartsPresenter(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        // Chart jobs for both delegates are cleared before the base teardown removes the presenter
        // observers. Either delegate may still be null if that chart was never shown.
        TecoACChartSimples.clearChartJobs(mLineChartDelegate);
        TecoACChartSimples.clearChartJobs(mBarChartDelegate);
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutResId() {
        // The base layout inflates this into its content container, which is why findViewById
        // below only searches inside it.
        return R.layout.activity_common_charts;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        // Runs after the content layout has been inflated but before mPresenter is assigned.
        super._onCreated(savedInstanceState);
        setTitleBackDrawable(R.mipmap.back_sign);
        setTitleBtnVisibility(View.VISIBLE, View.INVISIBLE);

        // 从 rLayout 中查找控件
        View rLayout = findViewById(R.id.common_charts_rlayout);

        mCommonChartsRV = rLayout.findViewById(R.id.common_charts_rv);
        mSwitchButton = rLayout.findViewById(R.id.common_charts_switch);
        // The listener is live from here on, but mPresenter is set only after this method returns,
        // so check() calls must come later, from the presenter callbacks.
        mSwitchButton.setOnCheckedChangeListener(this);
        mStatisTypeRightRBTN = rLayout.findViewById(R.id.common_charts_right_rbtn);
        mChartContainer = rLayout.findViewById(R.id.common_charts_layout);
        mChartTitleTV = rLayout.findViewById(R.id.common_charts_title_tv);
    }

    private void setupLayoutManagerSpanCount(@NonNull RecyclerView recyclerView, int spanCount) {
        // GridLayoutManager 代替 LinearLayoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // Each call installs a new GridLayoutManager with spanCount columns and replaces any
        // earlier one.
        recyclerView.setLayoutManager(layoutManager);
    }

    private void addDividerItemDecoration(@NonNull RecyclerView recyclerView) {
        // Horizontal 横向分割线
        // Vertical 竖向分割线
        DividerItemDecoration hDivider = new HorizontalDecoration(this);
        hDivider.setDrawable(UIUtils.getDrawable(R.drawable.datas_v_divider_ii));
        // Each call adds another pair of dividers on top of any already there, so calling this
        // twice draws them twice.
        recyclerView.addItemDecoration(hDivider);
        DividerItemDecoration vDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        vDivider.setDrawable(UIUtils.getDrawable(R.drawable.datas_h_divider_ii));
        recyclerView.addItemDecoration(vDivider);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // at first, need to reset chart animated flag.
        resetLineChartAnimateable();
        resetBarChartAnimateable();

        switch (checkedId) {
            case R.id.common_charts_left_rbtn:
                // The left, center and right buttons map to statistics types 0, 1 and 2. Any other
                // id is ignored.
                mPresenter.changedTheStatisticsType(0);
                break;

            case R.id.common_charts_center_rbtn:
                mPresenter.changedTheStatisticsType(1);
                break;

            case R.id.common_charts_right_rbtn:
                mPresenter.changedTheStatisticsType(2);
                break;
        }
    }

    //////////////////////////
    // OnChartGestureListener
    //////////////////////////

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        // This detects a horizontal swipe. Example: x 300→100, y 400→450,
        // velocityX −800 gives |dx|=200>25, |dy|=50<240, |v|=800>500, so onBarChartFling(true).
        // true means the finger moved left.
        boolean horizontalSwipe = Math.abs(velocityX) > minVelocity
                && Math.abs(me1.getY() - me2.getY()) < verticalMaxDistance
                && Math.abs(me1.getX() - me2.getX()) > horizontalMinDistance;

        if (horizontalSwipe) { // 横向滑动切换
            mPresenter.onBarChartFling(me1.getX() - me2.getX() > 0);
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }

    ///////////////////////////////
    // CommonChartsView Methods
    ///////////////////////////////

    @Override
    public void setupTheActivityForCategory(String title, int spanCount) {
        // The setTitleText overload also shows the title view and hides the logo.
        setTitleText(title);
        setupLayoutManagerSpanCount(mCommonChartsRV, spanCount);
        addDividerItemDecoration(mCommonChartsRV);
    }

    @Override
    public void setupTheInitCheckedViewLeft() {
        mSwitchButton.setVisibility(R.id.common_charts_left_rbtn, View.VISIBLE);
        // check() fires onCheckedChanged when the selection changes, so this also asks the
        // presenter for type 0.
        mSwitchButton.check(R.id.common_charts_left_rbtn);
    }

    @Override
    public void setupTheInitCheckedViewCenter() {
        // The left button is hidden, so the center type 1 becomes the default and type 0 cannot be
        // picked.
        mSwitchButton.setVisibility(R.id.common_charts_left_rbtn, View.GONE);
        mSwitchButton.check(R.id.common_charts_center_rbtn);
    }

    @Override
    public void finishTheActivityForNoParas() {
        // 当参数分组没有参数时，退出当前 Activity.
        finish();
    }

    @Override
    public void updateDatas(List<ParaIndex> paraIndexes) {
        // Forwards with no preselected item, which matters only if this is the first call.
        updateDatas(paraIndexes, null);
    }

    @Override
    public void updateDatas(List<ParaIndex> paraIndexes, ParaIndex checkedParaIndex) {
        if (mAdapter == null) {
            // The adapter is built once, so only the first call's checkedParaIndex reaches it. A
            // later call passing a different index does not change the selection.
            mAdapter = new CommonChartsAdapter(mCommonChartsRV, checkedParaIndex);
            mCommonChartsRV.setAdapter(mAdapter);
        }

        // The list is submitted before the emptiness check, so an empty update is still shown
        // before the activity finishes.
        mAdapter.submitList(paraIndexes);

        // 当参数分组没有参数时，退出当前 Activity.
        if (CommonUtils.isEmpty(paraIndexes)) {
            finishTheActivityForNoParas();
        }
    }

    @Override
    public void setupStatisTypeRightRBTNText(@StringRes int strRes) {
        mStatisTypeRightRBTN.setText(strRes);
    }

    //////////////////////////
    // Line-Chart Methods
    //////////////////////////

    @Override
    public void showLoadingInChartContainer() {
        // Clears any previous title while loading. The presenter sets the new one through
        // setupTheChartTitle.
        mChartTitleTV.setText("");
        mLoadingView = UIUtils.addLoading(mChartContainer, mLoadingView);
    }

    @Override
    public void setupTheChartTitle(String chartTitle) {
        mChartTitleTV.setText(chartTitle);
    }

    private void resetLineChartAnimateable() {
        // reset animate / zoom for charts.
        if (mLineChartDelegate != null) {
            mLineChartDelegate.resetAnimateable();
            mLineChartDelegate.resetZoomChart();
        }
    }

    /**
     *
     * 采用容器填充折线图的方式，复用同一个 LineChartDelegate 实例，并重复设置图表数据
     *
     */
    @Override
    public void updateLineChart(@NonNull ChartDataSet<Entry> dataSet, boolean isAnim) {
        if (mLineChartDelegate == null) {
            // The line chart is created on first use inside the shared container, so the -45
            // degree label angle is set only once.
            mLineChartDelegate = TecoACChartSimples.createLineChart(mChartContainer);

            // 设置 X 轴标注显示角度
            mLineChartDelegate.setXAxisLabelRotationAngle(-45);
        }

        // As for the bar chart, an animated update re-arms the animation for this render.
        if (isAnim) {
            mLineChartDelegate.resetAnimateable();
        }

        // Without isAnim the animate flag is left as it was, for example as set by
        // onCheckedChanged.
        mLineChartDelegate.setData(dataSet);
    }

    //////////////////////////
    // Bar-Chart Methods
    //////////////////////////

    private void resetBarChartAnimateable() {
        // reset animate / zoom for charts.
        if (mBarChartDelegate != null) {
            mBarChartDelegate.resetAnimateable();
            mBarChartDelegate.resetZoomChart();
        }
    }

    /**
     * 采用容器填充柱状图的方式，复用同一个 BarChartDelegate 实例，并重复设置图表数据
     *
     */
    @Override
    public void updateBarChart(@NonNull ChartDataSet<BarEntry> dataSet) {
        if (null == mBarChartDelegate) {
            // Only the bar chart gets this activity as gesture listener, so onChartFling and
            // onBarChartFling react only to swipes on bar charts.
            mBarChartDelegate = TecoACChartSimples.createPowerHistoryBarChart(mChartContainer);
            // 设置图表手势监听
            mBarChartDelegate.setChartGestureListener(this);
        }

        // * 确保重复填入数据时可执行动画
        mBarChartDelegate.resetAnimateable();

        // Unlike updateLineChart, the bar chart resets its animate flag on every update, whatever
        // the caller wants.
        mBarChartDelegate.setData(dataSet);
    }
}

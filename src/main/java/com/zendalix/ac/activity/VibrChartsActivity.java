/*
 * Drives a vibration chart screen for a presenter. The presenter fills the tab bar, reports which
 * axes and sub types exist, and pushes values and chart data, while this activity turns tab,
 * swipe, popup, segment and axis-box input back into presenter calls. Picking a tab stores its
 * index and re-applies the current sub type (RMS at first), and checking the left segment then
 * sends the sub type, segment and tab to onConfigurationChanged. State is shared through view
 * tags: the segment group keeps the sub type and tab index, its plain tag switches on single-axis
 * FFT mode when set, and the title layout keeps sub-type visibility until the popup exists. Charts
 * and kurtosis dashboards are created the first time data arrives and are reused after that.
 */
package com.zendalix.ac.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.zendalix.ac.R;
import com.zendalix.ac.activity.dialog.SelectPopuWindow;
import com.zendalix.ac.bean.ChartDataSet;
import com.zendalix.ac.chart.BarChartDelegate;
import com.zendalix.ac.chart.DashBoardAnimUtils;
import com.zendalix.ac.chart.LineChartDelegate;
import com.zendalix.ac.chart.TecoACChartSimples;
import com.zendalix.ac.presenter.VibrChartsPresenter;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.VibrChartsView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own listener for the segment and popup groups, the tab bar and the swipe detector,
 * so one callback serves several views and a switch on the view id tells them apart; clicks on the
 * axis boxes arrive in _onClick.
 */
public class VibrChartsActivity extends BaseActivity<VibrChartsPresenter> implements VibrChartsView, RadioGroup.OnCheckedChangeListener, TabLayout.OnTabSelectedListener, View.OnTouchListener, GestureDetector.OnGestureListener {

	/* 图表选择名称布局 */
	private ConstraintLayout mAxisTypesLayout;
	private TextView mChartTitleTV;
	private TextView mChartBottomUnitTV;
	private GifImageView mLoadingView;

	/* 振动统计图表类型选择 */
	private RadioGroup mStatisticTypeRG;
	/* 三个轴选择复选框 */
	private CheckBox mXAxisCB;
	private CheckBox mYAxisCB;
	private CheckBox mZAxisCB;

	/* 图表容器 */
	private FrameLayout mChartContainerFl;
	private FrameLayout mChartsValuesLayout;

	/* 幅值显示 */
	private ConstraintLayout mVibrValuesLayout;
	private ImageView mVibrXCircleTV;
	private TextView mVibrXNameTV;
	private TextView mVibrXValueTV;
	private ImageView mVibrYCircleTV;
	private TextView mVibrYNameTV;
	private TextView mVibrYValueTV;
	private ImageView mVibrZCircleTV;
	private TextView mVibrZNameTV;
	private TextView mVibrZValueTV;

	/* 峭度显示 */
	private ConstraintLayout mKurtValuesLayout;
	private TextView mKurtXValueTV;
	private TextView mKurtYValueTV;
	private TextView mKurtZValueTV;
	private ImageView mKurtXCircleView;
	private ImageView mKurtYCircleView;
	private ImageView mKurtZCircleView;
	private View mKurtXLineView;
	private View mKurtYLineView;
	private View mKurtZLineView;
	private ImageView mKurtXDashBoardView;
	private ImageView mKurtYDashBoardView;
	private ImageView mKurtZDashBoardView;
	/**
	 * Both delegates stay null until the first line or bar data arrives, so the reset methods skip
	 * them until then and onDestroy may receive null for a chart type that was never shown.
	 */
	private LineChartDelegate mLineChartDelegate;
	private BarChartDelegate mBarChartDelegate;
	/**
	 * One animator per kurtosis axis, built by the first kurtosis update from that axis's line
	 * view; until then resetKurtosisPartUI has no animation to clear.
	 */
	private DashBoardAnimUtils mKurXAxisDashBoard;
	private DashBoardAnimUtils mKurYAxisDashBoard;
	private DashBoardAnimUtils mKurZAxisDashBoard;

	private TabLayout mVibrChartsTab;

    /*定义手势检测器实例 */
	private GestureDetector mGestureDetector;
	/*滑动的最小距离*/
	private static final int horizontalMinDistance = 25;
	/*滑动的最大距离*/
	private static final int verticalMaxDistance = 240;
	/*滑动的最小速度*/
	private static final int minVelocity = 500;

	@Override
	protected VibrChartsPresenter createPresenter() {
		return new VibrChartsPresenter(this, getIntent());
	}

	@Override
	protected void onDestroy() {
		// Chart jobs are cleared before super.onDestroy runs; a delegate is still null here if its
		// chart type never received data.
		TecoACChartSimples.clearChartJobs(mLineChartDelegate);
		TecoACChartSimples.clearChartJobs(mBarChartDelegate);
		super.onDestroy();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void _onCreated(@Nullable Bundle savedInstanceState) {
		super._onCreated(savedInstanceState);
		setupTheTitleTextDefault();
		setTitleBtnVisibility(View.VISIBLE, View.INVISIBLE);

		// Lookups go through the charts root and its nested value layouts rather than through the
		// activity, so each id is resolved inside that subtree.
		View mVibrChartsLayout = findViewById(R.id.vibr_charts_rlayout);
		mVibrChartsTab = mVibrChartsLayout.findViewById(R.id.vibr_charts_tab);
		mChartTitleTV = mVibrChartsLayout.findViewById(R.id.common_charts_title_tv);
		mStatisticTypeRG = mVibrChartsLayout.findViewById(R.id.common_charts_switch);
		mChartContainerFl = mVibrChartsLayout.findViewById(R.id.common_charts_layout);
		mChartBottomUnitTV = mVibrChartsLayout.findViewById(R.id.common_charts_bottom_unit_tv);
		mAxisTypesLayout = mVibrChartsLayout.findViewById(R.id.common_charts_radios_layout);
		mXAxisCB = mAxisTypesLayout.findViewById(R.id.common_charts_x_axis_cb);
		mYAxisCB = mAxisTypesLayout.findViewById(R.id.common_charts_y_axis_cb);
		mZAxisCB = mAxisTypesLayout.findViewById(R.id.common_charts_z_axis_cb);
		mChartsValuesLayout = mVibrChartsLayout.findViewById(R.id.common_charts_values_layout);

		mVibrValuesLayout = mChartsValuesLayout.findViewById(R.id.common_charts_vibrs_layout);
		mVibrXCircleTV = mVibrValuesLayout.findViewById(R.id.vibr_x_axis_bg_iv);
		mVibrYCircleTV = mVibrValuesLayout.findViewById(R.id.vibr_y_axis_bg_iv);
		mVibrZCircleTV = mVibrValuesLayout.findViewById(R.id.vibr_z_axis_bg_iv);
		mVibrXValueTV = mVibrValuesLayout.findViewById(R.id.vibr_x_axis_value_tv);
		mVibrYValueTV = mVibrValuesLayout.findViewById(R.id.vibr_y_axis_value_tv);
		mVibrZValueTV = mVibrValuesLayout.findViewById(R.id.vibr_z_axis_value_tv);
		mVibrXNameTV = mVibrValuesLayout.findViewById(R.id.vibr_x_axis_name_tv);
		mVibrYNameTV = mVibrValuesLayout.findViewById(R.id.vibr_y_axis_name_tv);
		mVibrZNameTV = mVibrValuesLayout.findViewById(R.id.vibr_z_axis_name_tv);

		mKurtValuesLayout = mChartsValuesLayout.findViewById(R.id.common_charts_kurtosis_layout);
		mKurtXValueTV = mKurtValuesLayout.findViewById(R.id.kurtosis_x_axis_value_tv);
		mKurtYValueTV = mKurtValuesLayout.findViewById(R.id.kurtosis_y_axis_value_tv);
		mKurtZValueTV = mKurtValuesLayout.findViewById(R.id.kurtosis_z_axis_value_tv);
		mKurtXDashBoardView = mKurtValuesLayout.findViewById(R.id.kurtosis_x_axis_bg_iv);
		mKurtYDashBoardView = mKurtValuesLayout.findViewById(R.id.kurtosis_y_axis_bg_iv);
		mKurtZDashBoardView = mKurtValuesLayout.findViewById(R.id.kurtosis_z_axis_bg_iv);
		mKurtXCircleView = mKurtValuesLayout.findViewById(R.id.kurtosis_x_axis_circle_iv);
		mKurtYCircleView = mKurtValuesLayout.findViewById(R.id.kurtosis_y_axis_circle_iv);
		mKurtZCircleView = mKurtValuesLayout.findViewById(R.id.kurtosis_z_axis_circle_iv);
		mKurtXLineView = mKurtValuesLayout.findViewById(R.id.kurtosis_x_axis_line_iv);
		mKurtYLineView = mKurtValuesLayout.findViewById(R.id.kurtosis_y_axis_line_iv);
		mKurtZLineView = mKurtValuesLayout.findViewById(R.id.kurtosis_z_axis_line_iv);

		// The segment group shares onCheckedChanged with the popup group, while the three axis
		// boxes report through _onClick.
		mStatisticTypeRG.setOnCheckedChangeListener(this);
		mXAxisCB.setOnClickListener(this);
		mYAxisCB.setOnClickListener(this);
		mZAxisCB.setOnClickListener(this);

		//实例化手势检测器，第二个参数传入OnGestureListener
        mGestureDetector = new GestureDetector(this, this);
		//将手势检测绑定到数值显示布局
		mChartsValuesLayout.setOnTouchListener(this);
		// onDown returns false, so the detector does not claim the down event; making the layout
		// clickable lets the layout consume it instead, which keeps the later move and up events
		// coming to onTouch so a fling can be recognised.
		mChartsValuesLayout.setClickable(true);
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A swipe counts only when horizontal speed is above 500, vertical drift is under 240 and
		// horizontal travel is over 25; for example, x going from 400 to 100 at 1200 px/s with 50
		// px of drift qualifies.
		if (Math.abs(velocityX) > minVelocity
				&& Math.abs(e1.getY() - e2.getY()) < verticalMaxDistance
				&& Math.abs(e1.getX() - e2.getX()) > horizontalMinDistance){
			//靠右为1 靠左为 -1
			int flag = (e1.getX()-e2.getX()) > 0 ? 1 : -1;
			// A leftward swipe (start x greater than end x) adds 1 and moves to the next tab, and
			// a rightward swipe moves to the previous one; from tab 0 a rightward swipe asks for
			// index -1, getTabAt returns null and nothing changes.
			int index = mVibrChartsTab.getSelectedTabPosition() + (flag);
			TabLayout.Tab tab = mVibrChartsTab.getTabAt(index);
			if (tab != null){
				tab.select();
			}
		}
		// Returns false whatever happened, so the fling never reports the touch as consumed;
		// selecting the tab is its only effect.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onDown(MotionEvent e) {return false;}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the values layout goes to the detector, and its result decides whether
		// the layout's own touch handling still runs.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.activity_vibr_charts;
	}

	private void setupTheTitleTextDefault() {
		// setTitleText returns the title view, which gets a down arrow on its right; clicking the
		// title calls onTitleTitleClick, which opens the sub-type popup.
		TextView layoutTitleName = super.setTitleText(R.string.node_name_rms);
		Drawable drawable = UIUtils.getDrawable(R.mipmap.down);
		int size = (int) UIUtils.getDimensionPixelSize(R.dimen.x100);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set first
        // to a square of the x100 dimension; with empty bounds the arrow would not be drawn.
        drawable.setBounds(0, 0, size, size);   // 设置大小
		layoutTitleName.setCompoundDrawables(null, null, drawable, null);
		layoutTitleName.setCompoundDrawablePadding(0);
	}

	/**
	 * The popup widgets stay null until showPopuWindow first runs; setupTheVibrSubTypesEnable and
	 * onTabSelected check mVibrSubTypesRG for null to tell whether that has happened yet.
	 */
	private RadioGroup mVibrSubTypesRG;
	private ViewGroup mPopuContentView;
	private RadioButton mKurtosisTypeRB; // 峭度分析
	private RadioButton mSpeedFFTTypeRB; // 速度频谱
	private RadioButton mAcceleFFTRB; // 加速度频谱
	private SelectPopuWindow mPopuWindow;
	/**
	 * Reads the visibility that setupTheVibrSubTypesEnable stored on the parent under the button's
	 * id; with no tag the button is GONE, so a sub type that was not enabled before the popup is
	 * first built stays hidden.
	 */
	private void setupTheVibrSubTypeVisibility(@NonNull View parentView, @NonNull View currentView) {
		Object tag = parentView.getTag(currentView.getId());
		int visibility = tag == null ? View.GONE : (Integer) tag;
		currentView.setVisibility(visibility);
	}
	private void showPopuWindow() {
		// Built once and reused. The three optional buttons take their stored visibility only
		// here, and later changes go to the buttons directly; the RMS button keeps the visibility
		// from its layout.
		if (mPopuWindow == null) {
			mPopuWindow = new SelectPopuWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopuContentView = (ViewGroup) UIUtils.inflate(R.layout.layout_vibr_subtypes_menu);

			mVibrSubTypesRG = mPopuContentView.findViewById(R.id.vibr_subtype_radios);
			mKurtosisTypeRB = mVibrSubTypesRG.findViewById(R.id.vibr_subtype_kurtosis_btn);
			mSpeedFFTTypeRB = mVibrSubTypesRG.findViewById(R.id.vibr_subtype_speed_fft_btn);
			mAcceleFFTRB = mVibrSubTypesRG.findViewById(R.id.vibr_subtype_accele_fft_btn);
			setupTheVibrSubTypeVisibility(mTitleLayout, mKurtosisTypeRB);
			setupTheVibrSubTypeVisibility(mTitleLayout, mSpeedFFTTypeRB);
			setupTheVibrSubTypeVisibility(mTitleLayout, mAcceleFFTRB);

			mVibrSubTypesRG.setOnCheckedChangeListener(this);
		}
		mPopuWindow.showPopuWindow(mTitleLayout, mPopuContentView);
	}

	private void dismissPopuWindow() {
		if (mPopuWindow != null) {
			mPopuWindow.dismissPopuWindow();
		}
	}

	@Override
	protected void onTitleTitleClick() {
		showPopuWindow();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Dismissing first closes the popup after a sub-type choice; for segment changes, and
		// before the popup exists, the call has no effect.
		dismissPopuWindow();
		switch (checkedId){
			// Segments map to statistic indexes as left 0, center 1, right 2. Both tags are read
			// and unboxed, so setupTheVibrSubType and setupTheSelectedGroupIndex must have run
			// first; onTabSelected runs both before the left segment is checked.
			case R.id.common_charts_center_rbtn:
				mPresenter.onConfigurationChanged((Integer) group.getTag(R.id.vibr_subtype_id),
						1,
						(Integer) group.getTag(R.id.selected_group_id));
				break;
			case R.id.common_charts_left_rbtn:
				mPresenter.onConfigurationChanged((Integer) group.getTag(R.id.vibr_subtype_id),
						0,
						(Integer) group.getTag(R.id.selected_group_id));
				break;
			case R.id.common_charts_right_rbtn:
				mPresenter.onConfigurationChanged((Integer) group.getTag(R.id.vibr_subtype_id),
						2,
						(Integer) group.getTag(R.id.selected_group_id));
				break;
			// Popup buttons only notify the presenter here. In this class the title and segment
			// tags change only in onVibrSubTypesCheckedChanged, which onTabSelected calls with the
			// popup's checked id.
			case R.id.vibr_subtype_kurtosis_btn:
				mPresenter.onVibrSubTypeChanged(Constants.NODE_TYPE_KURTOSIS);
				break;
			case R.id.vibr_subtype_speed_fft_btn:
				mPresenter.onVibrSubTypeChanged(Constants.NODE_TYPE_FFT);
				break;
			case R.id.vibr_subtype_accele_fft_btn:
				mPresenter.onVibrSubTypeChanged(Constants.NODE_TYPE_ACCELE_FFT);
				break;
			case R.id.vibr_subtype_rms_btn:
				mPresenter.onVibrSubTypeChanged(Constants.NODE_TYPE_VIBRATION);
				break;
			default:
				break;
		}
	}

	/**
	 * Stores the node type on the segment group and resets the group to the left segment, which
	 * makes onCheckedChanged call onConfigurationChanged with statistic index 0. Kurtosis and RMS
	 * keep the segment visible; the two FFT types hide it but keep its space.
	 */
	private void setupTheVibrSubType(int nodeType, int rgVisibility) {
		mStatisticTypeRG.setTag(R.id.vibr_subtype_id, nodeType);
		// The group is a SegmentedGroup: its check() calls the listener even when the left button is
		// already checked, so the presenter always hears of the new sub type.
		mStatisticTypeRG.check(R.id.common_charts_left_rbtn);
		mStatisticTypeRG.setVisibility(rgVisibility);
	}

	/**
	 * Maps a popup button id to a title, a node type and a segment visibility; any other id, such
	 * as -1 when nothing in the popup is checked, changes nothing.
	 */
	private void onVibrSubTypesCheckedChanged(@IdRes int checkedId) {
		switch (checkedId){
			case R.id.vibr_subtype_kurtosis_btn:
				setTitleText(R.string.node_name_kurtosis);
				setupTheVibrSubType(Constants.NODE_TYPE_KURTOSIS, View.VISIBLE);
				break;
			case R.id.vibr_subtype_speed_fft_btn:
				setTitleText(R.string.node_name_speedfft);
				setupTheVibrSubType(Constants.NODE_TYPE_FFT, View.INVISIBLE);
				break;
			case R.id.vibr_subtype_accele_fft_btn:
				setTitleText(R.string.node_name_accelefft);
				setupTheVibrSubType(Constants.NODE_TYPE_ACCELE_FFT, View.INVISIBLE);
				break;
			case R.id.vibr_subtype_rms_btn:
				setTitleText(R.string.node_name_rms);
				setupTheVibrSubType(Constants.NODE_TYPE_VIBRATION, View.VISIBLE);
				break;
			default: break;
		}
	}

	/**
	 * The tab position is stored here and sent as the group index with every segment change.
	 */
	private void setupTheSelectedGroupIndex(int groupId) {
		mStatisticTypeRG.setTag(R.id.selected_group_id, groupId);
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// The index is stored before the sub type is re-applied, because that step checks the left
		// segment and onCheckedChanged reads the index at once. Before the popup exists RMS is
		// assumed; after that, the popup's current choice carries over to the new tab.
		setupTheSelectedGroupIndex(tab.getPosition());
		if (mVibrSubTypesRG == null) {
			onVibrSubTypesCheckedChanged(R.id.vibr_subtype_rms_btn);
		} else {
			onVibrSubTypesCheckedChanged(mVibrSubTypesRG.getCheckedRadioButtonId());
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {}

	@Override
	public void clearTabsForTabLayout() {
		// Listeners are removed before the tabs and are added back only in selectTheDefaultTab, so
		// the selection changes caused by rebuilding the tabs reach no onTabSelected.
		mVibrChartsTab.clearOnTabSelectedListeners();
		mVibrChartsTab.removeAllTabs();
	}

	@Override
	public void addTabForTabLayout(String title) {
		TabLayout.Tab tab = mVibrChartsTab.newTab();
		tab.setText(title);
		mVibrChartsTab.addTab(tab);
	}

	@Override
	public void selectTheDefaultTab(int position) {
		// The listener is added back only after all addTabForTabLayout calls, so the selection
		// below is the first one the activity hears about. A position out of range falls back to
		// the tab already selected. For a tab that is already selected, select() would only fire
		// onTabReselected, so onTabSelected is called directly to still load its data.
		mVibrChartsTab.addOnTabSelectedListener(this);
		TabLayout.Tab tab = mVibrChartsTab.getTabAt(position);
		if (tab == null) {
			position = mVibrChartsTab.getSelectedTabPosition();
			tab = mVibrChartsTab.getTabAt(position);
		}
		if(tab != null){
			if(tab.isSelected()) { onTabSelected(tab); }
			else { tab.select(); }
		}
	}

	@Override
	public void setupTheVibrSubTypesEnable(boolean isKurtosisEnabled, boolean isSpeedFFTEnalbed, boolean isAcceleFFTEnable) {
		// Before the popup is built, the flags are stored as tags on the title layout under each
		// button's id for setupTheVibrSubTypeVisibility to read later; after that, the buttons are
		// changed directly.
		if (mVibrSubTypesRG != null) {
			mKurtosisTypeRB.setVisibility(isKurtosisEnabled ? View.VISIBLE : View.GONE);
			mSpeedFFTTypeRB.setVisibility(isSpeedFFTEnalbed ? View.VISIBLE : View.GONE);
			mAcceleFFTRB.setVisibility(isAcceleFFTEnable ? View.VISIBLE : View.GONE);
		} else {
			mTitleLayout.setTag(R.id.vibr_subtype_kurtosis_btn, isKurtosisEnabled ? View.VISIBLE : View.GONE);
			mTitleLayout.setTag(R.id.vibr_subtype_speed_fft_btn, isSpeedFFTEnalbed ? View.VISIBLE : View.GONE);
			mTitleLayout.setTag(R.id.vibr_subtype_accele_fft_btn, isAcceleFFTEnable ? View.VISIBLE : View.GONE);
		}
    }

	/**
	 * Clears a box other than the one just clicked and enables it, so it can be clicked again.
	 */
	private void setupTheAxisTypeUnSelected(@NonNull CheckBox axisButton, @NonNull CheckBox compareButton) {
		if (axisButton.isChecked() && compareButton != axisButton) {
			axisButton.setChecked(false);
			axisButton.setEnabled(true);
		}
	}

	private void setupTheSelectedAxisTypes(@NonNull CheckBox currentBox) {
		// A non-null plain tag, set by setupTheFFTDefaultAxisTypes, means one axis at a time: all
		// other boxes are cleared, so clicking Y while X is checked leaves only Y. Clicking the
		// one checked box clears it too, which gives mask 0. With a null tag (RMS and kurtosis)
		// the boxes toggle freely.
		if (mStatisticTypeRG.getTag() != null) {
			setupTheAxisTypeUnSelected(mXAxisCB, currentBox);
			setupTheAxisTypeUnSelected(mYAxisCB, currentBox);
			setupTheAxisTypeUnSelected(mZAxisCB, currentBox);
		}
		// Checked axes form a bit mask with X=1, Y=2 and Z=4; X and Z checked gives 1+4=5.
		int axisTypes = 0;
		if (mXAxisCB.isChecked()) {
			axisTypes += 1;
		}
		if (mYAxisCB.isChecked()) {
			axisTypes += 2;
		}
		if (mZAxisCB.isChecked()) {
			axisTypes += 4;
		}
		mPresenter.onSelectedAxisTypesChanged(axisTypes, true);
	}

	@Override
	protected void _onClick(View v) {
		switch (v.getId()) {
			case R.id.common_charts_x_axis_cb:
			case R.id.common_charts_y_axis_cb:
			case R.id.common_charts_z_axis_cb:
				// These three ids belong to the axis boxes, so the cast holds.
				setupTheSelectedAxisTypes((CheckBox) v);
				break;

			default: break;
		}
	}

	private void showLoadingInChartContainer() {
		// The returned loading view is stored and handed back to UIUtils.addLoading on the next
		// call.
		mLoadingView = UIUtils.addLoading(mChartContainerFl, mLoadingView);
	}

	@Override
	public void resetActivityLoadingChart() {
		// Existing charts have their animate state and zoom reset before the loading view is added
		// to the container.
		resetLineChartAnimateable();
		resetBarChartAnimateable();
		showLoadingInChartContainer();
	}

	@Override
	public void clearTheChartContainer() {
		// Removes every child of the container, charts and loading view alike.
		mChartContainerFl.removeAllViews();
	}

	private void resetTheChartTitleText(String chartTitle, String chartBottomTitle) {
		mChartTitleTV.setText(chartTitle);
		mChartBottomUnitTV.setText(chartBottomTitle);

		mChartTitleTV.setVisibility(View.VISIBLE);
		mChartBottomUnitTV.setVisibility(View.VISIBLE);
	}

	@Override
	public void setupTheVibrationRMSUI(boolean isXEnabled, boolean isYEnabled, boolean isZEnabled, String xName, String yName, String zName) {
		setupTheVibrationRMSUI(isXEnabled, isYEnabled, isZEnabled, xName, yName, zName, View.VISIBLE);
	}

	@Override
	public void setupTheVibrRMSNoRealTimeUI(boolean isXEnabled, boolean isYEnabled, boolean isZEnabled, String xName, String yName, String zName) {
		setupTheVibrationRMSUI(isXEnabled, isYEnabled, isZEnabled, xName, yName, zName, View.INVISIBLE);
	}

	/**
	 * In order: the readouts are cleared and renamed, the axis boxes are set up for several axes
	 * at once, the chart title becomes the vibration unit with an empty bottom unit, the value
	 * panels are switched, and then the charts are reset and loading is shown.
	 */
	private void setupTheVibrationRMSUI(boolean isXEnabled, boolean isYEnabled, boolean isZEnabled, String xName, String yName, String zName, int visibility) {
		resetVibrationPartUI(mVibrXValueTV, mVibrXNameTV, mVibrXCircleTV, xName, isXEnabled);
		resetVibrationPartUI(mVibrYValueTV, mVibrYNameTV, mVibrYCircleTV, yName, isYEnabled);
		resetVibrationPartUI(mVibrZValueTV, mVibrZNameTV, mVibrZCircleTV, zName, isZEnabled);
		setupTheRMSDefaultAxisTypes(isXEnabled, isYEnabled, isZEnabled, xName, yName, zName);
		resetTheChartTitleText(UIUtils.getString(R.string.unit_vibration), "");
		resetVibrationContainerUI(visibility);
		resetActivityLoadingChart();
	}

	private void resetVibrationContainerUI(int visibility) {
		// Showing the vibration values hides the kurtosis panel. The nested call passes INVISIBLE,
		// so the two container methods call each other at most once. The outer values layout is
		// made visible in every case.
		if (visibility == View.VISIBLE) {
			resetKurtosisContainerUI(View.INVISIBLE);
		}
		mVibrValuesLayout.setVisibility(visibility);
		mChartsValuesLayout.setVisibility(View.VISIBLE);
	}

	private void resetVibrationPartUI(@NonNull TextView tvValue, @NonNull TextView tvName, @NonNull ImageView ivCircle, String partName, boolean isEnabled) {
		// Disabled axes are made INVISIBLE rather than GONE, so the other readouts keep their
		// positions.
		int visibility = isEnabled ? View.VISIBLE : View.INVISIBLE;
		tvValue.setText("");
		tvName.setText(partName);
		tvValue.setVisibility(visibility);
		tvName.setVisibility(visibility);
		ivCircle.setVisibility(visibility);
	}

	@Override
	public void setupTheVibrationKurtosisUI(boolean isXEnabled, boolean isYEnabled, boolean isZEnabled, String xName, String yName, String zName) {
		setupTheVibrationKurtosisUI(isXEnabled, isYEnabled, isZEnabled,
			xName, yName, zName, View.VISIBLE);
	}

	@Override
	public void setupTheVibrKurtosisNoRealTimeUI(boolean isXEnabled, boolean isYEnabled, boolean isZEnabled, String xName, String yName, String zName) {
		setupTheVibrationKurtosisUI(isXEnabled, isYEnabled, isZEnabled,
			xName, yName, zName, View.INVISIBLE);
	}

	/**
	 * Kurtosis reuses the RMS axis-box setup, which allows several axes at once, and clears both
	 * chart titles.
	 */
	private void setupTheVibrationKurtosisUI(boolean isXEnabled, boolean isYEnabled, boolean isZEnabled, String xName, String yName, String zName, int visibility) {
		resetKurtosisPartUI(mKurtXValueTV, mKurtXCircleView, mKurtXLineView, mKurtXDashBoardView, isXEnabled, mKurXAxisDashBoard);
		resetKurtosisPartUI(mKurtYValueTV, mKurtYCircleView, mKurtYLineView, mKurtYDashBoardView, isYEnabled, mKurYAxisDashBoard);
		resetKurtosisPartUI(mKurtZValueTV, mKurtZCircleView, mKurtZLineView, mKurtZDashBoardView, isZEnabled, mKurZAxisDashBoard);
		setupTheRMSDefaultAxisTypes(isXEnabled, isYEnabled, isZEnabled, xName, yName, zName);
		resetTheChartTitleText("", "");
		resetKurtosisContainerUI(visibility);
		resetActivityLoadingChart();
	}

	private void resetKurtosisContainerUI(int visibility) {
		if (visibility == View.VISIBLE) {
			resetVibrationContainerUI(View.INVISIBLE);
		}
		mKurtValuesLayout.setVisibility(visibility);
		mChartsValuesLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears any dashboard animation left from earlier values; the animator is still null before
	 * the first kurtosis update.
	 */
	private void resetKurtosisPartUI(@NonNull TextView tvValue, @NonNull ImageView ivCircle, @NonNull View vLine, @NonNull ImageView ivDashBoard, boolean isEnabled, DashBoardAnimUtils kurtosisAxis) {
		int visibility = isEnabled ? View.VISIBLE : View.INVISIBLE;
		tvValue.setText("");
		if (kurtosisAxis != null) {
			kurtosisAxis.clearAnimation();
		}
		tvValue.setVisibility(visibility);
		ivCircle.setVisibility(visibility);
		vLine.setVisibility(visibility);
		ivDashBoard.setVisibility(visibility);
	}

	@Override
	public void setupTheVibrationSpeedFFTUI(boolean isXEnabled, boolean isYEnabled, boolean isZEnabled, String xName, String yName, String zName) {
		setupTheVibrationSpeedAcceleFFTUI(isXEnabled, isYEnabled, isZEnabled, xName, yName, zName,
				UIUtils.getString(R.string.unit_speed_fft));
    }

	@Override
	public void setupTheVibrationAcceleFFTUI(boolean isXEnabled, boolean isYEnabled, boolean isZEnabled, String xName, String yName, String zName) {
		setupTheVibrationSpeedAcceleFFTUI(isXEnabled, isYEnabled, isZEnabled, xName, yName, zName,
				UIUtils.getString(R.string.unit_accele_fft));
	}

	/**
	 * FFT hides both value panels, switches the boxes to single-axis mode, and puts Hz under the
	 * chart with the given spectrum unit above it.
	 */
	private void setupTheVibrationSpeedAcceleFFTUI(boolean isXEnabled, boolean isYEnabled, boolean isZEnabled, String xName, String yName, String zName, String fftName) {
		setupTheFFTDefaultAxisTypes(isXEnabled, isYEnabled, isZEnabled, xName, yName, zName);
		resetTheChartTitleText(fftName, UIUtils.getString(R.string.unit_hz));
		resetVibrationContainerUI(View.INVISIBLE);
		resetKurtosisContainerUI(View.INVISIBLE);
		resetActivityLoadingChart();
	}

	private void setTheAxisTypesVisibility(boolean isXAxisEnabled, boolean isYAxisEnabled, boolean isZAxisEnabled) {
		mXAxisCB.setVisibility(isXAxisEnabled ? View.VISIBLE : View.GONE);
		mYAxisCB.setVisibility(isYAxisEnabled ? View.VISIBLE : View.GONE);
		mZAxisCB.setVisibility(isZAxisEnabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setupTheRMSDefaultAxisTypes(boolean isXAxisEnabled, boolean isYAxisEnabled, boolean isZAxisEnabled, String xName, String yName, String zName) {
		// A null plain tag lets setupTheSelectedAxisTypes keep several boxes checked. Every
		// enabled axis starts checked, and disabled ones are GONE.
		mStatisticTypeRG.setTag(null);

		mXAxisCB.setChecked(isXAxisEnabled);
		mYAxisCB.setChecked(isYAxisEnabled);
		mZAxisCB.setChecked(isZAxisEnabled);

		setTheAxisTypesVisibility(isXAxisEnabled, isYAxisEnabled, isZAxisEnabled);
		updateAxisTypesSelectionNames(xName, yName, zName);
	}

	@Override
	public void setupTheFFTDefaultAxisTypes(boolean isXAxisEnabled, boolean isYAxisEnabled, boolean isZAxisEnabled, String xName, String yName, String zName) {
		// Any non-null plain tag turns on single-axis mode. Only one box starts checked, with Z
		// first, then X, then Y: if X, Y and Z are enabled, Z is checked; if X and Y, X is
		// checked; if only Y, Y is checked.
		mStatisticTypeRG.setTag(new Object());

		mZAxisCB.setChecked(isZAxisEnabled);
		mXAxisCB.setChecked(isXAxisEnabled && !isZAxisEnabled);
		mYAxisCB.setChecked(!isXAxisEnabled && isYAxisEnabled && !isZAxisEnabled);

		setTheAxisTypesVisibility(isXAxisEnabled, isYAxisEnabled, isZAxisEnabled);
		updateAxisTypesSelectionNames(xName, yName, zName);
	}

	private void updateAxisTypesSelectionNames(String xFName, String yFName, String zFName) {
		mXAxisCB.setText(xFName);
		mYAxisCB.setText(yFName);
		mZAxisCB.setText(zFName);
	}

	@Override
	public void updateVibrRMSAxisNameValues(String xFName, String yFName, String zFName, String xValue, String yValue, String zValue) {
		updateAxisTypesSelectionNames(xFName, yFName, zFName);

		mVibrXNameTV.setText(xFName);
		mVibrYNameTV.setText(yFName);
		mVibrZNameTV.setText(zFName);

		mVibrXValueTV.setText(xValue);
		mVibrYValueTV.setText(yValue);
		mVibrZValueTV.setText(zValue);
	}

	private void updateKurtosisDashBoard(String xValue, String yValue, String zValue) {
		// Each animator is created on first use for its axis line and then gets every new value;
		// all three axes are updated together, whether or not they are enabled.
		if (mKurXAxisDashBoard == null) {
			mKurXAxisDashBoard = new DashBoardAnimUtils(mKurtXLineView);
		}
		mKurXAxisDashBoard.updateValue(xValue);
		if (mKurYAxisDashBoard == null) {
			mKurYAxisDashBoard = new DashBoardAnimUtils(mKurtYLineView);
		}
		mKurYAxisDashBoard.updateValue(yValue);
		if (mKurZAxisDashBoard == null) {
			mKurZAxisDashBoard = new DashBoardAnimUtils(mKurtZLineView);
		}
		mKurZAxisDashBoard.updateValue(zValue);
	}

	@Override
	public void updateVibrKurtosisAxisNameValues(String xFName, String yFName, String zFName, String xValue, String yValue, String zValue) {
		updateAxisTypesSelectionNames(xFName, yFName, zFName);
		updateKurtosisDashBoard(xValue, yValue, zValue);

		mKurtXValueTV.setText(xValue);
		mKurtYValueTV.setText(yValue);
		mKurtZValueTV.setText(zValue);
	}

	private void resetLineChartAnimateable() {
		// Prepares an existing line chart for new data; before the first line data there is
		// nothing to reset.
		if (mLineChartDelegate != null) {
			mLineChartDelegate.resetAnimateable();
			mLineChartDelegate.resetZoomChart();
		}
	}

	@Override
	public void updateLineChart(@NonNull ChartDataSet<Entry> lineEntries) {
		if (mLineChartDelegate == null) {
			// Created in the chart container on first data and reused after that; x labels go
			// through an IndexAxisValueFormatter built with no labels.
			mLineChartDelegate = TecoACChartSimples.createLineChart(mChartContainerFl);
			mLineChartDelegate.setXAxisLabelFormat(new IndexAxisValueFormatter());
		}
		mLineChartDelegate.setData(lineEntries);
	}

	private void resetBarChartAnimateable() {
		if (mBarChartDelegate != null) {
			mBarChartDelegate.resetAnimateable();
			mBarChartDelegate.resetZoomChart();
		}
	}

	@Override
	public void updateBarChart(@NonNull ChartDataSet<BarEntry> barEntries) {
		if (mBarChartDelegate == null) {
			// The FFT bar chart is created the same way. zoomChart(3.66f, 1) runs after every
			// setData, so the same zoom is applied again on each update, and
			// resetBarChartAnimateable resets it before new data loads.
			mBarChartDelegate = TecoACChartSimples.createFFTBarChart(mChartContainerFl);
		}
		mBarChartDelegate.setData(barEntries);
		mBarChartDelegate.zoomChart(3.66f, 1);
	}

}

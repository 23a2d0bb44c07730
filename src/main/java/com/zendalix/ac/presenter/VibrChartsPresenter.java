/*
 * Presents vibration readings for one device as charts, switching between RMS, kurtosis, speed FFT
 * and acceleration FFT views for a chosen parameter group and chosen axes. onCreate reads the
 * device and its groups from the intent, and onConfigurationChanged fixes the group, sub type and
 * statistics period. startQueryVibrParaStatusTask then schedules repeating device queries. The two
 * ASYNC EventBus handlers filter each reply against a locked snapshot of that selection, build
 * chart data sets and post them as messages. handleMessage checks them again against the live
 * selection, resets or stops the timers and pushes line or bar data to the view.
 */
package com.zendalix.ac.presenter;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.ChartDataSet;
import com.zendalix.ac.bean.ChartDataSetWrap;
import com.zendalix.ac.bean.ParaGroup;
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.bean.SelectedAxisType;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.ParasUtils;
import com.zendalix.ac.utils.TimerUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.VibrChartsView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 振动 图表 Presenter
 */
public class VibrChartsPresenter extends BasePresenter<VibrChartsView> {

    /**
     * Message codes that the two event handlers send and handleMessage dispatches on: FFT bar
     * data, history or current-period status, and real-time status.
     */
    private static final int MSG_UPDATE_FFT_PARA_STATUS = 998;
    private static final int MSG_UPDATE_PARA_INFO_STATUS = 1000;
    private static final int MSG_UPDATE_PARA_REALTIME_STATUS = 1001;

    /**
     * Every group read from the intent; mCurrentParaGroupList is rebuilt from it whenever the sub
     * type changes, so tab indexes refer to the filtered list.
     */
    private List<ParaGroup> mOriginalParaGroupList = null;
    /**
     * Groups shown as tabs for the current sub type; onConfigurationChanged picks the selected
     * group from it by tab index.
     */
    private List<ParaGroup> mCurrentParaGroupList = null;
    private ParaGroup mCurrentSelectedParaGroup = null;
    /**
     * One of the Constants.NODE_TYPE_* values; it decides the query kind, the default axes and
     * which UI setup runs.
     */
    private int mCurrentVibrSubType = Constants.NODE_TYPE_VIBRATION;

    /**
     * Statistics period, 0 to 3, set only in onConfigurationChanged; 2 and 3 also start a separate
     * real-time query alongside the history query.
     */
    private int mCurrentStatisticsType = 0;

    /**
     * Real-time query for period 0, used only while the statistics period is 2 or 3; handleMessage
     * drops real-time replies once it is null.
     */
    private AG300Command.PPQueryParaStatusCMD mRealTimeCommand;
    /**
     * History or current-period query; its replies are processed only while mTimerTask and this
     * command are both set.
     */
    private AG300Command.PPQueryParaStatusCMD mParaStatusCommand;

    private AG300Response.DeviceDetailInfo mDeviceDetailInfo;

    /**
     * Axis codes in the order X, Y, Z as selected: 1 for X, 2 for Y, 0 for Z, matching para_index
     * % 3 in device replies.
     */
    private List<Integer> mCurrentSelectedAxisTypes = new ArrayList<>();
    /**
     * Null when no real-time polling runs; the stop methods cancel the task and reset the field to
     * null.
     */
    private TimerTask mRealTimeTimerTask = null;
    /**
     * Shared by the status query and the FFT query, so only one of them runs at a time; a non-null
     * value blocks startQueryVibrParaStatusTask from scheduling another.
     */
    private TimerTask mTimerTask = null;

    /**
     * Last accepted status data, keyed by axis code; null means nothing has arrived for the
     * current configuration, and several paths use that to decide whether to query again.
     */
    private ChartDataSetWrap<SparseArray<ChartDataSet<Entry>>, ParaGroup> mChartDataSetWrap;

    /**
     * FFT query for one axis of the selected group; handleMessage ignores FFT replies while it is
     * null.
     */
    private AG300Command.PPQueryFFTDataCMD mFFTDataCommand;

    /**
     * The handler is built with this presenter; the message codes posted by the event handlers
     * come back through handleMessage.
     */
    public VibrChartsPresenter(VibrChartsView viewCallback, Intent intent) {
        super(viewCallback, intent);
        mHandler = new Handler(this);
    }

    /**
     * A different sub type filters the original groups by the sub type they support and rebuilds
     * the tabs. The same sub type only re-queries, and only for the two FFT types.
     */
    public void onVibrSubTypeChanged(int paraType) {
        VibrChartsView view = getView();
        if (view == null) {
            return;
        }
        // The filter keeps original order, so with groups 0 to 4 where only groups 1 and 3 support
        // kurtosis, the kurtosis tabs are groups 1 and 3 at tab indexes 0 and 1.
        if (mCurrentVibrSubType != paraType) {
            if (mCurrentParaGroupList == null) {
                mCurrentParaGroupList = new ArrayList<>(5);
            }

            mCurrentParaGroupList.clear();

            if (paraType == Constants.NODE_TYPE_VIBRATION) {
                mCurrentParaGroupList.addAll(mOriginalParaGroupList);
            } else {
                for (ParaGroup paras : mOriginalParaGroupList) {
                    switch (paraType) {
                        case Constants.NODE_TYPE_FFT:
                            if (paras.isSupportSpeedFFT()) {
                                mCurrentParaGroupList.add(paras);
                            }
                            break;
                        case Constants.NODE_TYPE_ACCELE_FFT:
                            if (paras.isSupportAcceleFFT()) {
                                mCurrentParaGroupList.add(paras);
                            }
                            break;
                        case Constants.NODE_TYPE_KURTOSIS:
                            if (paras.isSupportKurtosis()) {
                                mCurrentParaGroupList.add(paras);
                            }
                            break;
                    }
                }
            }
            // The previously selected group stays in mCurrentSelectedParaGroup, so the tab of that
            // group is reselected if it survived the filter.
            setupTheTabLayoutAndSelectDefault(view);
        } else {
            if (paraType != 2) {
                if (paraType == Constants.NODE_TYPE_KURTOSIS) {
                    return;
                }
                if (paraType == Constants.NODE_TYPE_FFT) {
                    // Without the immediate flag, nothing new is scheduled while mTimerTask still
                    // runs; the query starts only if the earlier FFT task has already stopped.
                    view.resetActivityLoadingChart();
                    startQueryVibrParaStatusTask(false);

                } else if (paraType == Constants.NODE_TYPE_ACCELE_FFT) {
                    view.resetActivityLoadingChart();
                    startQueryVibrParaStatusTask(false);
                }
            }
        }
    }

    /**
     * Applies a new sub type, period and tab together under the lock, because the ASYNC event
     * handlers read these fields from another thread.
     */
    public void onConfigurationChanged(int paraType, int periodType, int selectedTabIndex) {
        VibrChartsView view = getView();
        if (view == null) {
            return;
        }
        synchronized (this) {
            // Clearing the cached data makes the next status reply the first one for this
            // configuration, and lets the status query be scheduled again for periods 2 and 3.
            mChartDataSetWrap = null;
            mCurrentVibrSubType = paraType;

            // Example: periodType 0 gives statistics type 0 for plain vibration and 1 for any
            // other sub type; periodType 1 gives 2; any other value gives 3.
            if (periodType == 0) {

                if (mCurrentVibrSubType == Constants.NODE_TYPE_VIBRATION) {
                    mCurrentStatisticsType = 0;
                } else {
                    mCurrentStatisticsType = 1;
                }

            } else if (periodType == 1) {
                mCurrentStatisticsType = 2;
            } else {
                mCurrentStatisticsType = 3;
            }

            // selectedTabIndex must be a valid index into the current filtered list, otherwise
            // List.get throws.
            mCurrentSelectedParaGroup = mCurrentParaGroupList.get(selectedTabIndex);

            // Line charts start with all available axes; FFT charts start with Z only, because an
            // FFT query asks for one axis at a time. Passing false here sets the axes without
            // starting any query.
            if (mCurrentVibrSubType == Constants.NODE_TYPE_VIBRATION
                    || mCurrentVibrSubType == Constants.NODE_TYPE_KURTOSIS) {
                onSelectedAxisTypesChanged(SelectedAxisType.SelectedAxisType_XYZ, false);
            } else {
                onSelectedAxisTypesChanged(SelectedAxisType.SelectedAxisType_Z, false);
            }
        }
        // The UI is set up outside the lock; it only reads fields already written above.
        this.setupTheTargetParaGroupPageUI(view);
        // Polling restarts only in STARTED or later, matching onStart and onStop, which start and
        // stop it.
        if (lifecycleStateAtLeast(Lifecycle.State.STARTED)) {
            startQueryVibrParaStatusTask(true);
        }
    }

    /**
     * Builds axis availability and names from the selected group, enables the sub-type switches
     * the group supports and calls the view's setup for the current sub type. With no group, every
     * axis is off and every name is empty.
     */
    private void setupTheTargetParaGroupPageUI(@NonNull VibrChartsView view) {

        String xAxisName, yAxisName, zAxisName;
        xAxisName = yAxisName = zAxisName = "";
        boolean supportAxisX, supportAxisY, supportAxisZ;
        supportAxisX = supportAxisY = supportAxisZ = false;
        ParaGroup selectedParaGroup = mCurrentSelectedParaGroup;

        // An axis counts as present only when its ParaIndex exists; its name then comes from that
        // ParaIndex.
        if (selectedParaGroup != null) {
            supportAxisX = selectedParaGroup.getXParaIndex() != null;
            supportAxisY = selectedParaGroup.getYParaIndex() != null;
            supportAxisZ = selectedParaGroup.getZParaIndex() != null;

            if (supportAxisX) {
                xAxisName = selectedParaGroup.getXParaIndex().getName();
            }

            if (supportAxisY) {
                yAxisName = selectedParaGroup.getYParaIndex().getName();
            }

            if (supportAxisZ) {
                zAxisName = selectedParaGroup.getZParaIndex().getName();
            }
            view.setupTheVibrSubTypesEnable(selectedParaGroup.isSupportKurtosis(),
                    selectedParaGroup.isSupportSpeedFFT(),
                    selectedParaGroup.isSupportAcceleFFT());
        } else {
            view.setupTheVibrSubTypesEnable(false, false, false);
        }

        // The period value is passed to no setup call; each sub type has one setup call in both
        // branches.
        int mSubPeroidType = mCurrentVibrSubType;
        int mParentPeroidType = mCurrentStatisticsType;

        if (mSubPeroidType == Constants.NODE_TYPE_VIBRATION) {

            if (mParentPeroidType == 0) {
                view.setupTheVibrationRMSUI(supportAxisX, supportAxisY, supportAxisZ, xAxisName, yAxisName, zAxisName);
            } else {
                view.setupTheVibrationRMSUI(supportAxisX, supportAxisY, supportAxisZ, xAxisName, yAxisName, zAxisName);
            }
        } else if (mSubPeroidType == Constants.NODE_TYPE_KURTOSIS) {
            if (mParentPeroidType == 1) {
                view.setupTheVibrationKurtosisUI(supportAxisX, supportAxisY, supportAxisZ, xAxisName, yAxisName, zAxisName);
            } else {
                view.setupTheVibrationKurtosisUI(supportAxisX, supportAxisY, supportAxisZ, xAxisName, yAxisName, zAxisName);
            }
        } else if (mSubPeroidType == Constants.NODE_TYPE_ACCELE_FFT) {
            view.setupTheVibrationAcceleFFTUI(supportAxisX, supportAxisY, supportAxisZ, xAxisName, yAxisName, zAxisName);
        } else if (mSubPeroidType == Constants.NODE_TYPE_FFT) {
            view.setupTheVibrationSpeedFFTUI(supportAxisX, supportAxisY, supportAxisZ, xAxisName, yAxisName, zAxisName);
        }
    }

    /**
     * Turns an axis bitmask into the list of axis codes, keeping only axes the selected group has.
     * With refresh set, it also redraws or re-queries for the new selection.
     */
    public void onSelectedAxisTypesChanged(int mask, boolean refresh) {
        VibrChartsView view = getView();
        if (view == null) {
            return;
        }
        synchronized (this) {
            if (mCurrentSelectedAxisTypes == null) {
                mCurrentSelectedAxisTypes = new ArrayList<>(3);
            }

            // The list is cleared even when no group is selected, so a null group leaves no axes
            // selected and the query start guard fails.
            mCurrentSelectedAxisTypes.clear();

            ParaGroup selectedParaGroup = mCurrentSelectedParaGroup;
            if (selectedParaGroup != null) {

                // 掩码位 1: X 轴, 2: Y 轴, 4: Z 轴；列表中 X=1, Y=2, Z=0
                if ((mask & SelectedAxisType.SelectedAxisType_X) > 0) {
                    if (selectedParaGroup.getXParaIndex() != null) {
                        mCurrentSelectedAxisTypes.add(1);
                    }
                }

                if ((mask & SelectedAxisType.SelectedAxisType_Y) > 0) {
                    if (selectedParaGroup.getYParaIndex() != null) {
                        mCurrentSelectedAxisTypes.add(2);
                    }
                }

                if ((mask & SelectedAxisType.SelectedAxisType_Z) > 0) {
                    if (selectedParaGroup.getZParaIndex() != null) {
                        mCurrentSelectedAxisTypes.add(0);
                    }
                }
            }
        }

        // Example: mask 5 (X and Z) on a group with all three axes gives [1, 0]; on a group with
        // no Z axis it gives [1].
        if (refresh) {
            int mSubPeroidType = mCurrentVibrSubType;
            if (mSubPeroidType == Constants.NODE_TYPE_VIBRATION ||
                    mSubPeroidType == Constants.NODE_TYPE_KURTOSIS) {

                // With no axes left, the chart is cleared; for periods 2 and 3 the history query
                // is also stopped, while the real-time task keeps updating names and values.
                if (CommonUtils.isEmpty(mCurrentSelectedAxisTypes)) {
                    int mParentPeroidType = mCurrentStatisticsType;

                    if (mParentPeroidType == 2
                            || mParentPeroidType == 3) {
                        stopQueryParaStatusTimerTask();
                    }
                    view.clearTheChartContainer();
                } else {
                    // Redraws from cached data when some has arrived; it returns early and draws
                    // nothing when the cache is null.
                    updateRMSOrKurtosisChartDataSet(view);
                    // With no cached data yet, the query is started without cancelling, so a
                    // status task already running is kept.
                    if (mChartDataSetWrap == null) {
                        view.resetActivityLoadingChart();
                        startQueryVibrParaStatusTask(false);
                    }
                }
            } else {
                // For FFT, a change of axis forces a fresh query with immediate set, since the
                // running query was built for the earlier first axis.
                if (CommonUtils.isEmpty(mCurrentSelectedAxisTypes)) {
                    view.clearTheChartContainer();
                    stopQueryParaStatusTimerTask();
                } else {
                    view.resetActivityLoadingChart();
                    startQueryVibrParaStatusTask(true);
                }
            }
        }
    }

    /**
     * The intent must carry the device info and group list under these keys; the current list
     * starts as a copy of all groups.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mDeviceDetailInfo = getParcelable("Key_DeviceInfo");
        mOriginalParaGroupList = getParcelableList("Key_ParaIndexs");
        mCurrentParaGroupList = new ArrayList<>(mOriginalParaGroupList);

        // getView() is passed to a parameter marked NonNull, so the view must already be attached
        // when onCreate runs.
        setupTheTabLayoutAndSelectDefault(getView());
    }

    /**
     * Tab labels use the group id plus one, so group 0 is labelled as the first. The default tab
     * is the current group, or the group passed in the intent before any group is picked.
     */
    private void setupTheTabLayoutAndSelectDefault(@NonNull VibrChartsView view) {
        view.clearTabsForTabLayout();
        List<ParaGroup> paraGroupList = mCurrentParaGroupList;

        for (ParaGroup paras : paraGroupList) {
            view.addTabForTabLayout(UIUtils.getString(R.string.vibr_group_name_formatter,
                    CommonUtils.getIndexTh(paras.getParaGroupId() + 1)));
        }

        ParaGroup defaultParaGroup = mCurrentSelectedParaGroup;
        if (defaultParaGroup == null) {
            defaultParaGroup = getParcelable("Key_ParaIndex");
        }

        if (defaultParaGroup == null) {
            view.selectTheDefaultTab(0);
        } else {
            // indexOf compares with equals; if the group is not in the filtered list it returns
            // -1, and that is what the view receives.
            view.selectTheDefaultTab(paraGroupList.indexOf(defaultParaGroup));
        }
    }

    /**
     * Register before querying so that replies to the first query can reach the event handlers.
     */
    @Override
    public void onStart() {
        super.onStart();

        EventBusPublisher.register(this);
        startQueryVibrParaStatusTask(true);
    }

    /**
     * Both timers are cancelled before unregistering, so no new queries go out while the presenter
     * stops receiving replies.
     */
    @Override
    public void onStop() {
        stopQueryRealTimeTimerTask();
        stopQueryParaStatusTimerTask();
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    /**
     * Schedules the query for the current sub type and period. With immediately set, both timers
     * are cancelled first so a new configuration replaces the old tasks.
     */
    private void startQueryVibrParaStatusTask(boolean immediately) {
        if (immediately) {
            stopQueryParaStatusTimerTask();
            stopQueryRealTimeTimerTask();
        }
        // Nothing is scheduled while a status or FFT task runs, when no group is selected, or when
        // no axis is selected. mDeviceDetailInfo is read without a null check, so onCreate must
        // have loaded it.
        if (mTimerTask == null
                && mCurrentSelectedParaGroup != null
                && !CommonUtils.isEmpty(mCurrentSelectedAxisTypes)) {
            String mAddress = mDeviceDetailInfo.address;

            switch (mCurrentVibrSubType) {
                case Constants.NODE_TYPE_VIBRATION:
                case Constants.NODE_TYPE_KURTOSIS: {

                    // The real-time task is created once and kept across later calls until a stop
                    // method clears it.
                    if (mRealTimeTimerTask == null) {

                        if (mCurrentStatisticsType == 2
                                || mCurrentStatisticsType == 3) {

                            mRealTimeCommand = new AG300Command.PPQueryParaStatusCMD(mAddress);
                            mRealTimeCommand.device_type = mDeviceDetailInfo.type;
                            mRealTimeCommand.device_index = mDeviceDetailInfo.index;
                            mRealTimeCommand.para_type = mCurrentVibrSubType;
                            // Period type 0 asks for current values; handleMessage only updates
                            // names and values from these replies, never the chart.
                            mRealTimeCommand.period_type = 0;

                            mRealTimeTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), mRealTimeCommand, 12000L);
                            TimerUtils.scheduleAtFixedRate(mRealTimeTimerTask, 0L, 3000L);
                        }
                    }
                    // Periods 0 and 1 poll continuously. Periods 2 and 3 query only while no data
                    // is cached, and handleMessage stops that query after the first matching
                    // reply.
                    if (mCurrentStatisticsType == 0
                            || mCurrentStatisticsType == 1) {
                        mParaStatusCommand = new AG300Command.PPQueryParaStatusCMD(mAddress);
                        mParaStatusCommand.device_type = mDeviceDetailInfo.type;
                        mParaStatusCommand.device_index = mDeviceDetailInfo.index;
                        mParaStatusCommand.para_type = mCurrentVibrSubType;
                        mParaStatusCommand.period_type = mCurrentStatisticsType;

                        mTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), mParaStatusCommand, 12000L);
                        TimerUtils.scheduleAtFixedRate(mTimerTask, 0L, 3000L);

                    } else if (mChartDataSetWrap == null) {
                        // This inner check repeats the real-time condition so that only periods 2
                        // and 3 reach this branch.
                        if (mCurrentStatisticsType == 2
                                || mCurrentStatisticsType == 3) {
                            mParaStatusCommand = new AG300Command.PPQueryParaStatusCMD(mAddress);
                            mParaStatusCommand.device_type = mDeviceDetailInfo.type;
                            mParaStatusCommand.device_index = mDeviceDetailInfo.index;
                            mParaStatusCommand.para_type = mCurrentVibrSubType;
                            mParaStatusCommand.period_type = mCurrentStatisticsType;

                            mTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), mParaStatusCommand, 12000L);
                            TimerUtils.scheduleAtFixedRate(mTimerTask, 0L, 3000L);
                        }
                    }
                    break;
                }

                case Constants.NODE_TYPE_ACCELE_FFT:
                case Constants.NODE_TYPE_FFT:
                    // The FFT query covers only the first selected axis; FFT views start with Z
                    // alone, and any further codes in the list are not queried.
                    int groupId = mCurrentSelectedParaGroup.getParaGroupId();
                    int axisType = mCurrentSelectedAxisTypes.get(0);

                    mFFTDataCommand = new AG300Command.PPQueryFFTDataCMD(mAddress);
                    mFFTDataCommand.device_type = mDeviceDetailInfo.type;
                    mFFTDataCommand.device_index = mDeviceDetailInfo.index;
                    mFFTDataCommand.para_type = mCurrentVibrSubType;

                    // 每组包含 X、Y、Z 三个参数
                    if (axisType == 1) {
                        // Example for group 2: X asks for index 7, Y for 8 and Z for 9; the reply
                        // handlers recover the group with (index - 1) / 3 = 2 and the axis with
                        // index % 3, giving 1, 2 and 0.
                        mFFTDataCommand.para_index = groupId * 3 + 1;
                    } else if (axisType == 2) {
                        mFFTDataCommand.para_index = groupId * 3 + 2;
                    } else {
                        mFFTDataCommand.para_index = (groupId + 1) * 3;
                    }

                    // FFT polling uses a 10000 period, against 3000 for status queries;
                    // handleMessage stops it once a reply for a selected axis is accepted.
                    mTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), mFFTDataCommand, 20000L);
                    TimerUtils.scheduleAtFixedRate(mTimerTask, 0L, 10000L);
                    break;
            }
        }
    }

    /**
     * TimerUtils.cancel receives the field even when it is already null; resetting to null lets
     * the task be scheduled again.
     */
    private void stopQueryRealTimeTimerTask() {
        TimerUtils.cancel(mRealTimeTimerTask);
        mRealTimeTimerTask = null;
    }

    /**
     * Clearing mTimerTask also makes handleMessage and the FFT reply handler drop late replies for
     * the stopped query.
     */
    private void stopQueryParaStatusTimerTask() {
        TimerUtils.cancel(mTimerTask);
        mTimerTask = null;
    }

    /**
     * Builds the line data for the selected axes from the cached data, keyed by axis code, and
     * hands it to the view. Axes with no data or an empty series are skipped.
     */
    private void updateRMSOrKurtosisChartDataSet(@NonNull VibrChartsView view) {
        if (mChartDataSetWrap == null || mChartDataSetWrap.getChartDataSets() == null) {
            return;
        }
        SparseArray<ChartDataSet<Entry>> dataSets = mChartDataSetWrap.getChartDataSets();
        ChartDataSet<Entry> destDataSets = new ChartDataSet<>();
        // Selected axes are visited in list order, X then Y then Z, and each one with values is
        // passed through the chained setters into the one destination set.
        for (Integer index : mCurrentSelectedAxisTypes) {
            ChartDataSet<Entry> item = dataSets.get(index);
            if (item != null) {
                if (!CommonUtils.isEmpty(item.getSeriesVals())) {
                    destDataSets.setMin(item.getMin())
                            .setMax(item.getMax())
                            .setXAxisLabelsCount(item.getXAxisLabelsCount())
                            .setSeriesColors(item.getSeriesColors())
                            .setSeriesVals(item.getSeriesVals());
                }
            }
        }
        // The view is updated even when no axis contributed, so it then receives an empty data
        // set.
        view.updateLineChart(destDataSets);
    }

    /**
     * Shows each axis name and latest value from a reply. A name found in the reply is also
     * written back into the group's ParaIndex, so later UI setups show the device's names.
     */
    private void updateRMSOrKurtosisNamesAndValues(ChartDataSetWrap<SparseArray<ChartDataSet<Entry>>, ParaGroup> dataSetWrap) {
        if (dataSetWrap == null
                || dataSetWrap.getChartDataSets() == null) {
            return;
        }
        VibrChartsView view = getView();

        SparseArray<ChartDataSet<Entry>> dataSets = dataSetWrap.getChartDataSets();
        String xAxisName, yAxisName, zAxisName, xAxisValue, yAxisValue, zAxisValue;
        xAxisName = yAxisName = zAxisName = xAxisValue = yAxisValue = zAxisValue = "";

        // Keys are axis codes, 1 for X, 2 for Y, 0 for Z; the data set's ParaIndex supplies the
        // name and the value.
        for (int i = 0; i < dataSets.size(); i++) {
            ChartDataSet<Entry> dataSet = dataSets.valueAt(i);
            if (dataSet != null) {
                int key = dataSets.keyAt(i);
                ParaIndex paraIndex = dataSet.getParaIndex();

                if (key == 1) {
                    xAxisName = paraIndex.getName();
                    xAxisValue = paraIndex.getValue();
                } else if (key == 2) {
                    yAxisName = paraIndex.getName();
                    yAxisValue = paraIndex.getValue();
                } else if (key == 0) {
                    zAxisName = paraIndex.getName();
                    zAxisValue = paraIndex.getValue();
                }
            }
        }
        // The group is the one snapshot when the reply was handled; the checks in handleMessage
        // confirm it is still the selected group.
        ParaGroup paraGroup = dataSetWrap.getParas();

        // An axis missing from the group keeps an empty name and value. An axis the group has but
        // the reply lacked falls back to the group's name, and its value goes through
        // CommonUtils.emptyValue.
        if (paraGroup.getXParaIndex() != null) {
            if (TextUtils.isEmpty(xAxisName)) {
                xAxisName = paraGroup.getXParaIndex().getName();
            } else {
                paraGroup.getXParaIndex().setName(xAxisName);
            }
            xAxisValue = CommonUtils.emptyValue(xAxisValue);
        }

        if (paraGroup.getYParaIndex() != null) {
            if (TextUtils.isEmpty(yAxisName)) {
                yAxisName = paraGroup.getYParaIndex().getName();
            } else {
                paraGroup.getYParaIndex().setName(yAxisName);
            }
            yAxisValue = CommonUtils.emptyValue(yAxisValue);
        }

        if (paraGroup.getZParaIndex() != null) {
            if (TextUtils.isEmpty(zAxisName)) {
                zAxisName = paraGroup.getZParaIndex().getName();
            } else {
                paraGroup.getZParaIndex().setName(zAxisName);
            }
            zAxisValue = CommonUtils.emptyValue(zAxisValue);
        }
        // Only vibration and kurtosis replies reach the view here; other sub types are ignored.
        if (dataSetWrap.getParaType() == Constants.NODE_TYPE_VIBRATION) {
            view.updateVibrRMSAxisNameValues(xAxisName, yAxisName, zAxisName,
                    xAxisValue, yAxisValue, zAxisValue);
        } else if (dataSetWrap.getParaType() == Constants.NODE_TYPE_KURTOSIS) {
            view.updateVibrKurtosisAxisNameValues(xAxisName, yAxisName, zAxisName,
                    xAxisValue, yAxisValue, zAxisValue);
        }
    }

    /**
     * Runs the posted replies against the live selection. A reply built before the selection
     * changed fails the identity and type checks and is dropped.
     */
    @Override
    protected void handleMessage(@NonNull VibrChartsView view, @NonNull Message message) {
        if (message.what == MSG_UPDATE_PARA_INFO_STATUS) {

            // A null timer or command means that query was stopped, so the reply is stale.
            if (mCurrentSelectedParaGroup == null || mTimerTask == null || mParaStatusCommand == null) {
                return;
            }
            ChartDataSetWrap dataSetWrap = (ChartDataSetWrap) message.obj;
            // The group is compared by reference, so only a reply built from the exact group
            // object now selected is accepted.
            if (dataSetWrap.getPeroidType() != mCurrentStatisticsType
                    || dataSetWrap.getParaType() != mCurrentVibrSubType
                    || dataSetWrap.getParas() != mCurrentSelectedParaGroup) {
                return;
            }

            // Resetting the task on each accepted reply keeps its timing in step with the replies.
            TimerUtils.resetTimerTask((TimerUtils.ProTimerTask) mTimerTask);

            mChartDataSetWrap = dataSetWrap;

            // History periods 2 and 3 need one reply only, so their query stops here while the
            // real-time task keeps running. Periods 0 and 1 keep polling.
            if (mCurrentStatisticsType == 2
                    || mCurrentStatisticsType == 3) {
                stopQueryParaStatusTimerTask();
            }
            // With no axes selected the cache is still stored, so a later axis selection can draw
            // from it without a new query.
            if (!CommonUtils.isEmpty(mCurrentSelectedAxisTypes)) {
                updateRMSOrKurtosisChartDataSet(view);
            }
            updateRMSOrKurtosisNamesAndValues(dataSetWrap);
        } else if (message.what == MSG_UPDATE_PARA_REALTIME_STATUS) {

            // Real-time replies must carry period 0 and match the current sub type and group; they
            // refresh names and values but leave the chart and cache alone.
            if (mCurrentSelectedParaGroup == null || mRealTimeTimerTask == null || mRealTimeCommand == null) {
                return;
            }
            ChartDataSetWrap dataSetWrap = (ChartDataSetWrap) message.obj;
            if (dataSetWrap.getPeroidType() != 0
                    || dataSetWrap.getParaType() != mCurrentVibrSubType
                    || dataSetWrap.getParas() != mCurrentSelectedParaGroup) {
                return;
            }

            TimerUtils.resetTimerTask((TimerUtils.ProTimerTask) mRealTimeTimerTask);
            updateRMSOrKurtosisNamesAndValues(dataSetWrap);

        } else if (message.what == MSG_UPDATE_FFT_PARA_STATUS) {

            // FFT replies match on sub type and group only, because FFT data carries no period.
            if (mCurrentSelectedParaGroup == null || mTimerTask == null || mFFTDataCommand == null) {
                return;
            }
            ChartDataSetWrap<ChartDataSet<BarEntry>, ParaGroup> dataSetWrap = (ChartDataSetWrap<ChartDataSet<BarEntry>, ParaGroup>) message.obj;
            if (dataSetWrap.getParaType() != mCurrentVibrSubType
                    || dataSetWrap.getParas() != mCurrentSelectedParaGroup) {
                return;
            }
            TimerUtils.resetTimerTask((TimerUtils.ProTimerTask) mTimerTask);

            // para_index % 3 turns the reply's index back into the axis code used in
            // mCurrentSelectedAxisTypes.
            int axisIndex = dataSetWrap.getChartDataSets().getParaIndex().getParaIndex() % 3;

            // Polling stops once a reply for a selected axis arrives, or when no axis is selected.
            // A reply for an unselected axis leaves the task running.
            if (CommonUtils.isEmpty(mCurrentSelectedAxisTypes)
                    || CommonUtils.containsValue(mCurrentSelectedAxisTypes, axisIndex)) {
                stopQueryParaStatusTimerTask();
            }

            if (CommonUtils.containsValue(mCurrentSelectedAxisTypes, axisIndex)) {
                view.updateBarChart(dataSetWrap.getChartDataSets());
            }
        }
    }

    /**
     * EventBus ASYNC delivery runs this off the main thread, so the selection is copied under the
     * lock and the result goes through a message to handleMessage.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAcceptPPQueryDeviceParaStatusACK(AG300Response.PPQueryOneDeviceParaStatusACK response) {
        if (getView() == null) {
            return;
        }
        AG300Response.OneDeviceParaStatus oneDeviceParaStatus = response.oneDeviceParaStatus;
        if (oneDeviceParaStatus == null) {
            return;
        }

        AG300Response.DeviceDetailInfo targetDevice = mDeviceDetailInfo;

        if (targetDevice == null) {
            return;
        }

        // Replies for any other device address, type or index are ignored.
        if (!targetDevice.address.equals(response.getAddress())
                || targetDevice.type != oneDeviceParaStatus.device_type
                || targetDevice.index != oneDeviceParaStatus.device_index) {

            return;
        }
        int eventType;
        ParaGroup selectedParaGroup;
        int selectedPeriodType;
        int selectedSubType;
        // The lock gives a consistent group, sub type and period even if onConfigurationChanged
        // runs at the same time.
        synchronized (this) {
            selectedParaGroup = mCurrentSelectedParaGroup;
            selectedSubType = mCurrentVibrSubType;
            selectedPeriodType = mCurrentStatisticsType;
        }

        // Replies with period 0 pass whatever period is selected; any other period must equal the
        // selected one.
        if (oneDeviceParaStatus.period_type != 0
                && selectedPeriodType != oneDeviceParaStatus.period_type) {
            return;
        }
        if (selectedParaGroup == null) {
            return;
        }
        if (selectedSubType != oneDeviceParaStatus.para_type) {
            return;
        }
        // Only parameters of the selected group are charted. Example: para_index 4, 5 and 6 give
        // group (index - 1) / 3 = 1, and axis codes 1, 2 and 0.
        final int CURRENT_GROUP_ID = selectedParaGroup.getParaGroupId();

        SparseArray<ChartDataSet<Entry>> chartDataSets;
        List<AG300Response.OneDeviceParaInfoItem> infoItemList = oneDeviceParaStatus.para_list;
        if (!CommonUtils.isEmpty(infoItemList)) {
            chartDataSets = new SparseArray<>(3);
            for (AG300Response.OneDeviceParaInfoItem infoItem : infoItemList) {
                int currentGroupId = (infoItem.para_index - 1) / 3;

                if (currentGroupId == CURRENT_GROUP_ID) {
                    ParaIndex paraIndex = ParasUtils.copyToParaIndex(oneDeviceParaStatus.para_type, infoItem);
                    ChartDataSet<Entry> destDataSet = new ChartDataSet<>(paraIndex);

                    // Each axis gets one data set under its code; a parameter with no statistics
                    // still gets a data set with its ParaIndex, which names and values use.
                    int axisIndex = infoItem.para_index % 3;

                    if (!CommonUtils.isEmpty(infoItem.statistics)) {

                        int count = infoItem.statistics.size();
                        // Starting from the extremes lets the first value set both bounds; values
                        // 1.2, 0.8 and 1.5 give min 0.8 and max 1.5.
                        float min = Float.MAX_VALUE;
                        float max = -Float.MAX_VALUE;

                        List<Entry> destValues = new ArrayList<>(infoItem.statistics.size());

                        float value;
                        for (int index = 0; index < count; index++) {
                            // Each point's x is its position in the statistics list, and the count
                            // becomes the number of x-axis labels.
                            value = CommonUtils.parseFloat(infoItem.statistics.get(index).value);
                            destValues.add(new Entry(index, value));

                            if (max < value) {
                                max = value;
                            }

                            if (min > value) {
                                min = value;
                            }
                        }

                        destDataSet.addSeriesVal(destValues);

                        // 设置各轴数据的颜色
                        if (axisIndex == 1) {
                            destDataSet.addSeriesColor(Color.WHITE);
                        } else if (axisIndex == 2) {
                            destDataSet.addSeriesColor(Color.rgb(16, 173, 235));
                        } else if (axisIndex == 0) {
                            destDataSet.addSeriesColor(Color.rgb(227, 169, 30));
                        }
                        destDataSet.setMin(min)
                                .setMax(max)
                                .setXAxisLabelsCount(count);
                    }
                    // If two items map to the same axis, the later one replaces the earlier in the
                    // SparseArray.
                    chartDataSets.put(axisIndex, destDataSet);
                }
            }

            // The wrap records the group and sub type from the snapshot and the period from the
            // reply, which handleMessage compares with the live selection.
            ChartDataSetWrap<SparseArray<ChartDataSet<Entry>>, ParaGroup> dataSet =
                    new ChartDataSetWrap<>(chartDataSets, selectedParaGroup, selectedSubType, oneDeviceParaStatus.period_type);

            // A reply whose period equals the selected one feeds the chart. Any other accepted
            // reply has period 0 and is treated as real time; handleMessage drops it when no
            // real-time task is running.
            if (oneDeviceParaStatus.period_type == selectedPeriodType) {
                eventType = MSG_UPDATE_PARA_INFO_STATUS;
            } else {
                eventType = MSG_UPDATE_PARA_REALTIME_STATUS;
            }

            sendMessage(eventType, dataSet);
        }
    }

    /**
     * Builds bar data for one FFT axis, only for the selected device, sub type, group and a
     * selected axis.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAcceptPPQueryFFTDataACK(AG300Response.PPQueryFFTDataACK fftDataACK) {
        if (getView() == null) {
            return;
        }
        AG300Response.QueryFFTData queryFFTData = fftDataACK.fftData;
        // mTimerTask is read without the lock, so a reply arriving after polling stops is dropped
        // here or later in handleMessage.
        if (queryFFTData == null || mTimerTask == null) {
            return;
        }

        AG300Response.DeviceDetailInfo targetDevice = mDeviceDetailInfo;

        if (targetDevice == null) {
            return;
        }
        if (!targetDevice.address.equals(fftDataACK.getAddress())
                || targetDevice.type != queryFFTData.device_type
                || targetDevice.index != queryFFTData.device_index) {

            return;
        }
        ParaGroup selectedParaGroup;
        int selectedSubType;
        List<Integer> currentSelectedAxisTypes;
        // The axis list is copied under the lock so the containsValue check below does not read a
        // list being cleared on another thread.
        synchronized (this) {
            selectedParaGroup = mCurrentSelectedParaGroup;
            selectedSubType = mCurrentVibrSubType;
            currentSelectedAxisTypes = new ArrayList<>(mCurrentSelectedAxisTypes);
        }

        // The axis code and group come from the same para_index formulas used to build the FFT
        // query.
        int currentAxisIndex = queryFFTData.para_index % 3;

        int currentGroupId = (queryFFTData.para_index - 1) / 3;

        if (selectedParaGroup == null) {
            return;
        }
        if (selectedSubType != queryFFTData.para_type) {
            return;
        }
        if (!CommonUtils.containsValue(currentSelectedAxisTypes, currentAxisIndex)) {
            return;
        }
        final int CURRENT_GROUP_ID = selectedParaGroup.getParaGroupId();
        if (currentGroupId != CURRENT_GROUP_ID) {
            return;
        }

        ParaIndex paraIndex = ParasUtils.convertToParaIndex(queryFFTData);

        ChartDataSet<BarEntry> destDataSet = new ChartDataSet<>(paraIndex);

        if (!CommonUtils.isEmpty(queryFFTData.FFT_data)) {
            // The minimum is fixed at zero and only the maximum follows the data.
            float min = 0f;
            float max = -Float.MAX_VALUE;

            int size = queryFFTData.FFT_data.size();
            List<BarEntry> destBarDataSets = new ArrayList<>(size);
            List<String> destXAxisValues = new ArrayList<>(size);

            int index = 0;

            float value;

            for (AG300Response.QueryFFTDataItem fftDataItem : queryFFTData.FFT_data) {
                value = CommonUtils.parseFloat(fftDataItem.value);

                // Acceleration FFT values are scaled by Constants.ACCELE_FFT_MISTAKE before
                // charting; speed FFT values are used as parsed.
                if (queryFFTData.para_type == Constants.NODE_TYPE_ACCELE_FFT) {
                    value = Constants.ACCELE_FFT_MISTAKE * value;
                }
                destBarDataSets.add(new BarEntry(index, value));
                // X-axis labels are the frequencies cast to int, one per bar in the same order as
                // the bars.
                destXAxisValues.add(String.valueOf((int) fftDataItem.Hz));

                if (max < value) {
                    max = value;
                }
                index++;
            }

            destDataSet.addSeriesVal(destBarDataSets);

            if (currentAxisIndex == 1) {
                destDataSet.addSeriesColor(Color.WHITE);
            } else if (currentAxisIndex == 2) {
                destDataSet.addSeriesColor(Color.rgb(16, 173, 235));
            } else if (currentAxisIndex == 0) {
                destDataSet.addSeriesColor(Color.rgb(227, 169, 30));
            }

            destDataSet.setXAxisLabels(destXAxisValues)
                    .setMin(min)
                    .setMax(max);
        }
        // The wrap for FFT is built without a period, and handleMessage does not check one for FFT
        // replies.
        sendMessage(MSG_UPDATE_FFT_PARA_STATUS, new ChartDataSetWrap<>(destDataSet, selectedParaGroup, selectedSubType));
    }
}

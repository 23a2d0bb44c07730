/*
 * Drives a chart screen for one device parameter: a line chart for ordinary parameters and a paged
 * bar chart of power history for the parameter named "Energy". onStart registers for events and
 * starts repeating queries to the device; onStop unregisters and cancels them. The ACK subscribers
 * run on async threads, check that each reply matches the device, parameter and statistics type,
 * and use sendMessage to pass the result to handleMessage for the view update. The selected
 * parameter and statistics type are shared with those threads and are read and written under the
 * presenter's lock. Power history accumulates in 28-item blocks and is shown 7 bars per page.
 */
package com.zendalix.ac.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.NonNull;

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
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.event.ParaIndexSelectedEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.ParasUtils;
import com.zendalix.ac.utils.TimerUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.view.CommonChartsView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view must exist before onCreate runs, because onCreate calls getView() without a null check.
 */
public class CommonChartsPresenter extends BasePresenter<CommonChartsView> {
    private static final String TAG = "CommonChartsPresenter";

    /**
     * Message.what
     */
    private static final int MSG_UPDATE_PARA_INFOS = 999;
    private static final int MSG_UPDATE_PARA_INFO_STATUS = 1000;
    private static final int MSG_UPDATE_POWER_HISTORY = 998;

    /**
     * 每次发送果交流新消息周期
     */
    private static final int CMD_MESSAGE_CYC_INTERVAL = 3 * 1000;

    /**
     * ACK 超时时长
     */
    private static final int ACK_TIME_OUT = CMD_MESSAGE_CYC_INTERVAL * 3;

    /**
     * Read from the intent in onCreate. Its address, type and index build every query and filter
     * every ACK, so the query tasks need onCreate to have run first.
     */
    private AG300Response.DeviceDetailInfo mDeviceDetailInfo;
    /**
     * Parameter-list polling task; non-null means it is running, which keeps
     * startQueryParaInfoListTask from scheduling a second copy.
     */
    private TimerTask mParaListTimerTask;
    /**
     * Polling task for either the line-chart status query or the power-history query, depending on
     * the current parameter; replaced on every restart.
     */
    private TimerTask mParaStatusTimerTask;
    private AG300Command.PPQueryDeviceParasCMD paraListCommand;
    /**
     * Non-null only while a line-chart query is active; handleMessage drops status results when it
     * is null.
     */
    private AG300Command.PPQueryParaStatusCMD paraStatusCommand;
    /**
     * Non-null only while a power-history query is active; handleMessage drops history results
     * when it is null.
     */
    private AG300Command.PPQueryPowerHistoryCMD powerHistoryCommand;

    //当前展示的页数
    private int mCurrentShowPageNumber = 0;

    /**
     * Power-history block size: the query's number is history size / 28, so 0 to 27 cached items
     * request block 0 and 28 to 55 request block 1.
     */
    private static final int PAGE_MAX = 28;
    /**
     * Bars per page. Page n shows history items n*7 up to n*7+6.
     */
    private static final int SHOW_PAGE_MAX = 7;

    //全部电量consumption-history数据
    private List<AG300Response.PowerHistoryInfoItem> mPowerHistory = null;

    /**
     * Set only by ParaIndexSelectedEvent. While it is null, no status or history query is
     * scheduled and most handlers do nothing.
     */
    private ParaIndex mCurrentParaIndex = null;

    /**
     * Value sent as the query's type or period_type (1, 2 or 3), chosen in
     * changedTheStatisticsType. Replies with another value are dropped.
     */
    private int mTheStatisticsType = 1;

    /**
     * Category from the intent; picks the screen title and tab count and is passed to ParasUtils
     * when building the parameter list.
     */
    private int mTheCategoryType = 1;

    /**
     * mHandler is a field of BasePresenter; it is created here so that messages sent from the
     * async subscribers can be handled.
     */
    public CommonChartsPresenter(CommonChartsView view, Intent intent) {
        super(view, intent);
        mHandler = new Handler(this);
    }

    /**
     * Runs on the main thread. Selecting the same index again returns early, so the view's initial
     * check is not reset. "Energy" checks the centre option and other parameters check the left
     * one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptParaIndexSelectedEvent(ParaIndexSelectedEvent event) {
        CommonChartsView commonChartsView = getView();
        if (null != commonChartsView) {
            if (null != mCurrentParaIndex && mCurrentParaIndex.equals(event.getSelectedParaIndex())) {
                return;
            }

            synchronized (this) {
                mCurrentParaIndex = event.getSelectedParaIndex();
            }

            setupTheStatisticsTypeRightButtonText(commonChartsView, mCurrentParaIndex);

            if (mCurrentParaIndex.getName().equals("Energy")) {
                commonChartsView.setupTheInitCheckedViewCenter();
            }else {
                commonChartsView.setupTheInitCheckedViewLeft();
            }
        }
    }

    /**
     * Maps the checked option to a statistics type and restarts the status query with it. For
     * "Energy", option 1 gives type 1 and any other gives 2; the cached history is cleared and the
     * page reset to 0, so the restarted query asks for block 0. For other parameters, 0, 1 and
     * anything else give 1, 2 and 3. Does nothing until a parameter has been selected.
     */
    public void changedTheStatisticsType(int checkedType) {
        CommonChartsView commonChartsView = getView();
        if (null != commonChartsView && null != mCurrentParaIndex) {
            commonChartsView.showLoadingInChartContainer();

            synchronized (this) {
                if (mCurrentParaIndex.getName().equals("Energy")) {
                    if (checkedType == 1) {
                        mTheStatisticsType = 1;
                    }else {
                        mTheStatisticsType = 2;
                    }

                    if (null != mPowerHistory) {
                        mPowerHistory.clear();
                    }

                    mCurrentShowPageNumber = 0;
                }else {
                    if (checkedType == 0) {
                        mTheStatisticsType = 1;
                    }else if (checkedType == 1){
                        mTheStatisticsType = 2;
                    }else {
                        mTheStatisticsType = 3;
                    }
                }
            }

            /** 重新开启循环定时器 */
            startQueryParaInfoStatusTask();
        }
    }

    /**
     * Pages the Energy bar chart. Going back needs a page above 0 and a non-empty history. Going
     * forward moves to the next page if there is one. On the last page, if it is full (or the
     * history is empty), it restarts the query to fetch the next 28-item block.
     */
    public void onBarChartFling(boolean previous) {
        CommonChartsView commonChartsView = getView();
        if (null != commonChartsView && null != mCurrentParaIndex
                && mCurrentParaIndex.getName().equals("Energy")) {
            final int allPower = CommonUtils.size(mPowerHistory);
            if (previous) {
                if (mCurrentShowPageNumber > 0 && allPower > 0) {
                    mCurrentShowPageNumber --;
                    updatePowerHistoryBarChart(commonChartsView, mCurrentShowPageNumber);
                }
            }else {
                final int mod = allPower % SHOW_PAGE_MAX;
                // Index of the last page. With 14 items: 14 / 7 - 1 = 1 (pages 0 and 1). With 15
                // items: 15 / 7 + 0 = 2 (pages 0 to 2). An empty history gives 0.
                final int mCurrentPageTotal = allPower / SHOW_PAGE_MAX + (mod == 0 && allPower > 0 ? -1 : 0);
                // Clamps a page number left past the end, for example after the history has
                // shrunk.
                if (mCurrentShowPageNumber > mCurrentPageTotal) {
                    mCurrentShowPageNumber = mCurrentPageTotal;
                }
                if (mCurrentShowPageNumber == mCurrentPageTotal) {
                    // A partly filled last page means the device has no further items, so nothing
                    // is fetched. Example: 21 items, on page 2, mod 0, so block 21 / 28 = 0 is
                    // requested again.
                    if (mod == 0) {
                        startQueryParaInfoStatusTask();
                    }
                }else {
                    mCurrentShowPageNumber ++;
                    updatePowerHistoryBarChart(commonChartsView, mCurrentShowPageNumber);
                }
            }
        }
    }


    /**
     * Reads the device, category, parameter list and initial parameter from the intent, then sets
     * up the title, tabs and the statistics-type button text.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mDeviceDetailInfo = getParcelable("Key_DeviceInfo");
        mTheCategoryType = getInt("Key_CategroyType", Constants.NODE_TYPE_TEMPERATURE);

        String temp = UIUtils.getString(R.string.node_name_temperature);
        int tabCount = 4;
        // Electricity and pressure get 4 tabs. Any other category, including the temperature
        // default, keeps the temperature title but gets 3 tabs.
        if (mTheCategoryType == Constants.NODE_TYPE_ELECTRICITY) {
            temp = UIUtils.getString(R.string.device_info_elec_header_txt);
        }else if (mTheCategoryType == Constants.NODE_TYPE_PRESSURE) {
            temp = UIUtils.getString(R.string.node_name_pressure);
            tabCount = 4;
        }else {
            tabCount = 3;
        }

        getView().setupTheActivityForCategory(temp, tabCount);

        // The intent's initial parameter is not stored in mCurrentParaIndex; that field is set
        // only when a ParaIndexSelectedEvent arrives.
        List<ParaIndex> mParaIndexList = getParcelableList("Key_ParaIndexs");
        ParaIndex currentParaIndex = getParcelable("Key_ParaIndex");

        setupTheStatisticsTypeRightButtonText(getView(), currentParaIndex);

        /** Update! */
        getView().updateDatas(mParaIndexList, currentParaIndex);
    }

    /**
     * The right-hand statistics option reads "month" for "Energy" and "week" for everything else,
     * including a null parameter.
     */
    private void setupTheStatisticsTypeRightButtonText(@NonNull CommonChartsView commonChartsView, ParaIndex currentParaIndex) {
        if (null != currentParaIndex && currentParaIndex.getName().equals("Energy")) {
            commonChartsView.setupStatisTypeRightRBTNText(R.string.statistics_type_month_txt);
        }else {
            commonChartsView.setupStatisTypeRightRBTNText(R.string.statistics_type_week_txt);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBusPublisher.register(this);

        // The list query starts at once. The status query schedules nothing until a parameter has
        // been selected, because it needs mCurrentParaIndex.
        startQueryParaInfoListTask();
        startQueryParaInfoStatusTask();
    }

    @Override
    public void onStop() {
        // Unregisters before cancelling, so no more ACKs arrive while the tasks are torn down.
        EventBusPublisher.unregister(this);

        stopQueryParaInfoListTask();
        stopQueryParaInfoStatusTask();
        super.onStop();
    }

    /**
     * 启动设备已启用列表
     */
    private void startQueryParaInfoListTask() {
        // Scheduling only while the task is null keeps repeated onStart calls from stacking
        // timers.
        if (null == mParaListTimerTask) {
            final String server_addr = mDeviceDetailInfo.address;

            paraListCommand = new AG300Command.PPQueryDeviceParasCMD(server_addr);
            paraListCommand.device_type = mDeviceDetailInfo.type;
            paraListCommand.device_index = mDeviceDetailInfo.index;

            // Sends every 3 s (CMD_MESSAGE_CYC_INTERVAL) and passes a 9 s ACK_TIME_OUT to
            // ProTimerTask. handleMessage calls resetTimerTask on it when a list arrives.
            mParaListTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), paraListCommand, ACK_TIME_OUT);
            TimerUtils.scheduleAtFixedRate(mParaListTimerTask, 0, CMD_MESSAGE_CYC_INTERVAL);
        }
    }

    private void stopQueryParaInfoListTask() {
        TimerUtils.cancel(mParaListTimerTask);
        mParaListTimerTask = null;
    }

    /**
     * 启动设备状态循环定时器
     */
    private void startQueryParaInfoStatusTask() {
        // Always cancels the old task first, so a restart takes up the current parameter, type and
        // history size.
        stopQueryParaInfoStatusTask();

        if (null == mParaStatusTimerTask && null != mCurrentParaIndex) {
            final String server_addr = mDeviceDetailInfo.address;

            if (mCurrentParaIndex.getName().equals("Energy")) {
                powerHistoryCommand = new AG300Command.PPQueryPowerHistoryCMD(server_addr);
                powerHistoryCommand.device_type = mDeviceDetailInfo.type;
                powerHistoryCommand.device_index = mDeviceDetailInfo.index;
                powerHistoryCommand.type = mTheStatisticsType;

                // Block to fetch: 0 cached items asks for block 0 and 28 asks for block 1.
                // handleMessage accepts only a reply whose number matches this value.
                powerHistoryCommand.number = CommonUtils.size(mPowerHistory) / PAGE_MAX;

                mParaStatusTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), powerHistoryCommand);
                // Both queries repeat every 10 s. handleMessage stops the task once an acceptable
                // reply is handled, except for line-chart statistics type 1, which keeps polling.
                TimerUtils.scheduleAtFixedRate(mParaStatusTimerTask, 0, 10 * 1000);
            }else {
                paraStatusCommand = new AG300Command.PPQueryParaStatusCMD(server_addr);
                paraStatusCommand.device_type = mDeviceDetailInfo.type;
                paraStatusCommand.device_index = mDeviceDetailInfo.index;
                paraStatusCommand.period_type = mTheStatisticsType;
                paraStatusCommand.para_type = mCurrentParaIndex.getParaType();
                paraStatusCommand.para_index = mCurrentParaIndex.getParaIndex();

                mParaStatusTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), paraStatusCommand);
                TimerUtils.scheduleAtFixedRate(mParaStatusTimerTask, 0, 10 * 1000);
            }
        }
    }

    /**
     * Clearing the commands makes handleMessage ignore results that arrive after a stop or
     * restart.
     */
    private void stopQueryParaInfoStatusTask() {
        TimerUtils.cancel(mParaStatusTimerTask);
        mParaStatusTimerTask = null;
        paraStatusCommand = null;
        powerHistoryCommand = null;
    }

    /**
     * Only "Energy" gets a title. It runs from the first to the last x-axis label; an empty label
     * list gives an empty title.
     */
    private void setupTheChartTitle(@NonNull CommonChartsView commonChartsView, @NonNull ChartDataSet dataSets) {
        if (!mCurrentParaIndex.getName().equals("Energy")) {
            commonChartsView.setupTheChartTitle("");
            return;
        }

        if (CommonUtils.isEmpty(dataSets.getXAxisLabels())) {
            commonChartsView.setupTheChartTitle("");
            return;
        }

        List<String> mXAxisLabels = dataSets.getXAxisLabels();

        commonChartsView.setupTheChartTitle("" + mXAxisLabels.get(0) + "—" + mXAxisLabels.get(mXAxisLabels.size() - 1));
    }

    /**
     * Builds the bar chart for one page. A page past the end returns without touching the view. An
     * empty history still sends an empty data set and a blank title.
     */
    private void updatePowerHistoryBarChart(@NonNull CommonChartsView commonChartsView,final int fromIndex) {
        ChartDataSet dataSets = new ChartDataSet();

        if (!CommonUtils.isEmpty(mPowerHistory)) {
            int startIndex = fromIndex * SHOW_PAGE_MAX;
            if (startIndex >= CommonUtils.size(mPowerHistory)) return;
            int endIndex = startIndex + SHOW_PAGE_MAX;
            if (endIndex > mPowerHistory.size())
                endIndex = mPowerHistory.size();

            int size = endIndex - startIndex;
            List<BarEntry> entries = new ArrayList<>(size);
            List<String> labels = new ArrayList<>(size);

            float temp;
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;

            /** Create! */
            AG300Response.PowerHistoryInfoItem tempItem = null;
            // Walks the page backwards. Example: 10 items, page 1, so startIndex 7 and endIndex
            // 10; items 9, 8 and 7 become x = 0, 1 and 2, and their dates become the labels in
            // that order.
            for (int i = endIndex - 1; i >= startIndex; i --) {
                tempItem = mPowerHistory.get(i);
                temp = CommonUtils.parseFloat(tempItem.power);
                // The raw power string is attached as the entry's data next to the parsed float.
                entries.add(new BarEntry(endIndex - i - 1, temp, tempItem.power));
                labels.add(CommonUtils.replaceDateSeparator(tempItem.date));
                if (min > temp) {
                    min = temp;
                }

                if (max < temp) {
                    max = temp;
                }
            }

            dataSets.addSeriesVal(entries).addSeriesColor(Color.WHITE);
            dataSets.setXAxisLabels(labels).setMin(min).setMax(max);
        }

        setupTheChartTitle(commonChartsView, dataSets);

        /** Update! */
        commonChartsView.updateBarChart(dataSets);
    }

    /**
     * Runs the view updates for results posted by the async ACK subscribers.
     */
    @Override
    protected void handleMessage(@NonNull CommonChartsView view, @NonNull Message msg) {
        if (msg.what == MSG_UPDATE_PARA_INFOS) {
            TimerTask timerTask = mParaListTimerTask;
            if (null != timerTask) {
                // A list arriving while the list task exists resets that task in TimerUtils. The
                // list can be null when the device reported no parameters.
                TimerUtils.resetTimerTask((TimerUtils.ProTimerTask) timerTask);

                /** Update! */
                view.updateDatas((List<ParaIndex>) msg.obj);
            }
        }else if (msg.what == MSG_UPDATE_PARA_INFO_STATUS) {
            // A null paraStatusCommand means the line-chart query was stopped or replaced by a
            // power-history one, so the result is stale.
            if (null != mCurrentParaIndex && null != mParaStatusTimerTask && null != paraStatusCommand) {

                ChartDataSetWrap mTempChartDataSetWrap = (ChartDataSetWrap) msg.obj;
                // Drops results built for another parameter or period, since the selection may
                // have changed while the ACK was being processed.
                if (!((ParaIndex) mTempChartDataSetWrap.getParas()).equals(mCurrentParaIndex)) {
                    return;
                }else if (mTempChartDataSetWrap.getPeroidType() != mTheStatisticsType) {
                    return;
                }

                // Only type 1 stays polling and refreshes every 10 s. Other types are fetched once
                // and then the query is stopped.
                if (mTheStatisticsType != 1) {
                    stopQueryParaInfoStatusTask();
                }

                /** Setup left title! */
                setupTheChartTitle(view, (ChartDataSet)mTempChartDataSetWrap.getChartDataSets());

                view.updateLineChart((ChartDataSet)mTempChartDataSetWrap.getChartDataSets(), true);
            }
        }else if (msg.what == MSG_UPDATE_POWER_HISTORY) {
            // Handles only while a power-history query is active. Reply type and block number must
            // match the current state. Example: 28 cached items means only number 1 is accepted.
            if (null != mCurrentParaIndex && null != mParaStatusTimerTask && null != powerHistoryCommand) {
                AG300Response.PowerHistoryInfo powerHistoryInfo = (AG300Response.PowerHistoryInfo) msg.obj;
                final int nubmerPara = CommonUtils.size(mPowerHistory) / PAGE_MAX;
                if (!mCurrentParaIndex.getName().equals("Energy")
                        || mTheStatisticsType != powerHistoryInfo.type
                        || powerHistoryInfo.number != nubmerPara) {
                    return;
                }

                stopQueryParaInfoStatusTask();

                // Index of the last page, worked out as in onBarChartFling: 0 gives 0, 7 gives 0,
                // 8 gives 1.
                int currentPageTotal = CommonUtils.size(mPowerHistory) / SHOW_PAGE_MAX;
                final int mod = CommonUtils.size(mPowerHistory) % SHOW_PAGE_MAX;
                // Same last-page index as in onBarChartFling: an empty history gives 0.
                if (mod == 0 && currentPageTotal > 0) {
                    currentPageTotal = currentPageTotal - 1;
                }

                // New items are appended only when the user is on the last page and it is full. A
                // matching reply in any other state stops polling without changing the chart.
                if (currentPageTotal == mCurrentShowPageNumber && mod == 0) {
                    if (!CommonUtils.isEmpty(powerHistoryInfo.power_history_list)) {
                        // With existing history the view moves on to the first page of the new
                        // block. Example: 7 items on page 0 plus 28 new gives page 1, showing
                        // items 7 to 13. An empty history stays on page 0.
                        if (!CommonUtils.isEmpty(mPowerHistory)) {
                            mCurrentShowPageNumber ++;
                        }

                        if (null == mPowerHistory) {
                            mPowerHistory = new ArrayList<>(PAGE_MAX);
                        }

                        mPowerHistory.addAll(powerHistoryInfo.power_history_list);
                    }

                    // Redraws even when the reply held no items, so the loading state is replaced
                    // by the current page.
                    updatePowerHistoryBarChart(view, mCurrentShowPageNumber);
                }
            }
        }
    }

    /**
     * Runs on a background thread. It drops ACKs for other devices and builds the category list
     * here before passing it to handleMessage. An empty para_list is sent as null.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAcceptPPQueryOneDeviceParasInfoACK(AG300Response.PPQueryOneDeviceParasInfoACK onDeviceParasInfoACK) {
        if (null == getView() || null == onDeviceParasInfoACK.deviceParasInfo) {
            return;
        }

        final AG300Response.OneDeviceParasInfo device = onDeviceParasInfoACK.deviceParasInfo;
        final AG300Response.DeviceDetailInfo mTempDeviceDetailInfo = mDeviceDetailInfo;
        if (null == mTempDeviceDetailInfo || !mTempDeviceDetailInfo.address.equals(onDeviceParasInfoACK.getAddress())
                || mTempDeviceDetailInfo.type != device.device_type || mTempDeviceDetailInfo.index != device.device_index) {
            return;
        }

        /** Update! */
        sendMessage(MSG_UPDATE_PARA_INFOS, !CommonUtils.isEmpty(device.para_list) ? ParasUtils.generateCategoryParaList(mTheCategoryType, device) : null);
    }

    /**
     * Runs on a background thread. It takes a snapshot of the selection under the lock, drops
     * mismatched replies, converts the statistics of the matching parameter index into line
     * entries, and sends them tagged with the snapshot for the check in handleMessage.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAcceptPPQueryOneDeviceParaStatusACK(AG300Response.PPQueryOneDeviceParaStatusACK ack) {
        if (null == getView() || null == ack.oneDeviceParaStatus) {
            return;
        }

        final AG300Response.OneDeviceParaStatus deviceParaStatus = ack.oneDeviceParaStatus;
        final AG300Response.DeviceDetailInfo mTempDeviceDetailInfo = mDeviceDetailInfo;
        if (null == mTempDeviceDetailInfo || !mTempDeviceDetailInfo.address.equals(ack.getAddress())
                || mTempDeviceDetailInfo.type != deviceParaStatus.device_type || mTempDeviceDetailInfo.index != deviceParaStatus.device_index) {
            return;
        }

        ParaIndex tempParaIndex = null;
        final int tempStatisticsType;

        synchronized (this) {
            tempParaIndex = mCurrentParaIndex;
            tempStatisticsType = mTheStatisticsType;
        }
        // Filtering on para_type and period here, and again on the wrapped parameter in
        // handleMessage, guards against a selection change during processing.
        if (null == tempParaIndex || deviceParaStatus.para_type != tempParaIndex.getParaType() || deviceParaStatus.period_type != tempStatisticsType) {
            return;
        }

        if (CommonUtils.isEmpty(deviceParaStatus.para_list)) {
            return;
        }

        // Only the first item whose para_index matches is charted; the loop breaks after sending
        // it.
        for (AG300Response.OneDeviceParaInfoItem tempOneDeviceParaInfoItem : deviceParaStatus.para_list) {
            if (tempParaIndex.getParaIndex() == tempOneDeviceParaInfoItem.para_index) {

                ChartDataSet dataSets = new ChartDataSet();

                /** Get statistics data! */
                if (!CommonUtils.isEmpty(tempOneDeviceParaInfoItem.statistics)) {
                    final int listSize = tempOneDeviceParaInfoItem.statistics.size();
                    List<Entry> entries = new ArrayList<>(listSize);
                    List<String> labels = new ArrayList<>(listSize);

                    float temp;
                    float min = Float.MAX_VALUE;
                    float max = -Float.MAX_VALUE;

                    AG300Response.OneDeviceStatisticsItem tempItem = null;
                    for (int i = 0; i < listSize; i ++) {
                        tempItem = tempOneDeviceParaInfoItem.statistics.get(i);

                        /** lables! */
                        labels.add(CommonUtils.replaceDateSeparator(tempItem.date));

                        temp = CommonUtils.parseFloat(tempItem.value);
                        // Points use the list position as x, so the chart keeps the order the
                        // device sent, with matching date labels.
                        entries.add(new Entry(i, temp));
                        if (min > temp) {
                            min = temp;
                        }

                        if (max < temp) {
                            max = temp;
                        }
                    }

                    dataSets.addSeriesVal(entries).addSeriesColor(Color.WHITE);
                    dataSets.setXAxisLabels(labels).setMin(min).setMax(max);
                }

                /** Send! */
                sendMessage(MSG_UPDATE_PARA_INFO_STATUS,
                        new ChartDataSetWrap<>(dataSets, tempParaIndex, deviceParaStatus.para_type, tempStatisticsType));
                break;
            }
        }
    }

    /**
     * Runs on a background thread. It filters by device, requires "Energy" and a matching
     * statistics type, and forwards the reply unchanged. The block number is checked in
     * handleMessage, where the history is read.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAcceptPPQueryPowerHistoryInfoACK(AG300Response.PPQueryPowerHistoryInfoACK queryPowerHistoryInfoACK) {
        if (null == getView() || null == queryPowerHistoryInfoACK.powerHistoryInfo) {
            return;
        }

        final AG300Response.PowerHistoryInfo powerHistoryInfo = queryPowerHistoryInfoACK.powerHistoryInfo;
        final AG300Response.DeviceDetailInfo mTempDeviceDetailInfo = mDeviceDetailInfo;
        if (null == mTempDeviceDetailInfo || !mTempDeviceDetailInfo.address.equals(queryPowerHistoryInfoACK.getAddress())
                || mTempDeviceDetailInfo.type != powerHistoryInfo.device_type || mTempDeviceDetailInfo.index != powerHistoryInfo.device_index) {
            return;
        }

        ParaIndex tempParaIndex = null;
        int mTempTheStatisticsType;

        // Takes a snapshot under the lock because the main thread changes these fields in
        // changedTheStatisticsType and the selection handler.
        synchronized (this) {
            tempParaIndex = mCurrentParaIndex;
            mTempTheStatisticsType = mTheStatisticsType;
        }
        if (null == tempParaIndex || !"Energy".equals(tempParaIndex.getName())) {
            return;
        }else if (powerHistoryInfo.type != mTempTheStatisticsType) {
            return;
        }

        sendMessage(MSG_UPDATE_POWER_HISTORY, powerHistoryInfo);
    }
}

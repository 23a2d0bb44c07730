/*
 * Polls a device's data status while the screen is started and shows each matching reply. onCreate
 * reads the device from the intent; onStart registers for events and schedules the query every 5
 * s; onStop unregisters and cancels. Replies are handled on the main thread.
 */
package com.zendalix.ac.presenter;

import android.content.Intent;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.utils.TimerUtils;
import com.zendalix.ac.view.DataStatusView;

import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataStatusPresenter extends BasePresenter<DataStatusView> {

    private AG300Response.DeviceDetailInfo mDeviceDetailInfo;
    /**
     * Non-null only between onStart and onStop; replies are ignored while it is null.
     */
    private TimerTask mTimerTask;
    private AG300Command.PPQueryDataStatusCMD command;

    public DataStatusPresenter(DataStatusView view, Intent intent) {
        super(view, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDeviceDetailInfo = getParcelable("Key_DeviceInfo");
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);

        // Scheduling only when no task exists keeps repeated onStart calls from starting a second
        // timer. mDeviceDetailInfo must already be set by onCreate.
        if (null == mTimerTask) {
            final String server_addr = mDeviceDetailInfo.address;

            command = new AG300Command.PPQueryDataStatusCMD(server_addr);
            command.device_type = mDeviceDetailInfo.type;
            command.device_index = mDeviceDetailInfo.index;

            // Passes 10 s to ProTimerTask and sends every 5 s, starting at once.
            mTimerTask = new TimerUtils.ProTimerTask(MultiNetManager.instance(), command, 10 * 1000);
            TimerUtils.scheduleAtFixedRate(mTimerTask, 0, 5 * 1000);
        }
    }

    @Override
    public void onStop() {
        EventBusPublisher.unregister(this);

        TimerUtils.cancel(mTimerTask);
        mTimerTask = null;
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptPPQueryDataStatusACK(AG300Response.PPQueryDataStatusACK ack) {
        DataStatusView dataStatusView = getView();
        // A null mTimerTask means polling was stopped, so late replies are dropped.
        if (null == dataStatusView || null == mTimerTask || null == ack.dataStatusInfo) {
            return;
        }

        final AG300Response.DataStatusInfo dataStatusInfo = ack.dataStatusInfo;
        final AG300Response.DeviceDetailInfo deviceDetailInfo = mDeviceDetailInfo;
        // Replies for another address, type or index belong to other devices and are skipped.
        if (null == deviceDetailInfo || !deviceDetailInfo.address.equals(ack.getAddress())
                || dataStatusInfo.device_index != deviceDetailInfo.index || dataStatusInfo.device_type != deviceDetailInfo.type) {
            return;
        }

        // A matching reply resets the polling task in TimerUtils before the view is updated.
        TimerUtils.resetTimerTask((TimerUtils.ProTimerTask)mTimerTask);

        /** Update ui */
        dataStatusView.updateDatas(dataStatusInfo.data_list);
    }
}

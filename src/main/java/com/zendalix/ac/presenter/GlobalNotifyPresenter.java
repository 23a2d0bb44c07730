/*
 * Shows a global alarm dialog for alarm events, gated by the notify switches saved for the alarm's
 * address. The presenter listens on the event bus only between onStart and onStop, and stopping
 * also dismisses the dialog. The event is sticky, so one posted before registration is still
 * delivered on register. Vibration and kurtosis alarms follow the vibration switch. PLC alarms
 * follow the PLC switch. Any other node type is logged and never shown.
 */
package com.zendalix.ac.presenter;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.LogUtil;
import com.zendalix.ac.bean.Setting;
import com.zendalix.ac.event.AlarmNotifyDialogEvent;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.SettingsUtils;
import com.zendalix.ac.view.GlobalNotifyView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于处理全局告警通知对话框的presenter
 */

public class GlobalNotifyPresenter extends BasePresenter<GlobalNotifyView> {


	private static final String TAG = "GlobalNotifyPresenter";




    public GlobalNotifyPresenter(GlobalNotifyView view) {
        super(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
    }

    @Override
    public void onStop() {
        EventBusPublisher.unregister(this);
        getView().global_dismissAlarmNotifyDialog(); // dismiss alarm notify dialog
        super.onStop();
    }


	/**
	 * 接受告警通知对话框事件,根据设置决定是否展示告警对话框
	 *
	 * @param eventInfo 告警事件
	 */

	@Subscribe(priority = 100, sticky = true, threadMode = ThreadMode.MAIN)
	public void onAcceptAlarmNotifyDialogEvent(AlarmNotifyDialogEvent eventInfo) {
		// Removed first, before any early return, so a delivered alarm is not replayed at the next
		// registration even when it is not shown.
		EventBusPublisher.removeStickyEvent(eventInfo);
		GlobalNotifyView view = getView();
		if (null == view || eventInfo.getAlarmEventInfo() == null) {
			return;
		}
		AG300Response.AlarmEventInfo alarmEventInfo = eventInfo.getAlarmEventInfo();
		// Settings are looked up per device address. With no saved setting, no dialog appears.
		Setting setting = SettingsUtils.readSetting(eventInfo.getAddress());

		if (null == setting) {
			return;
		}
		// Starts false, so the default branch leaves the dialog hidden.
		boolean toggle = false;
		switch (alarmEventInfo.node_type) {
			case Constants.NODE_TYPE_VIBRATION:
			case Constants.NODE_TYPE_KURTOSIS:
				toggle = setting.isVibrNotify();
				break;
			case Constants.NODE_TYPE_PLC:
				toggle = setting.isPLCNotify();
				break;
			default:
				LogUtil.e(TAG,"process AG300Response.PPEventReportAlarmInfoACK, unknown NodeType = ", alarmEventInfo.node_type);
				break;
		}
		if (toggle) {
			view.global_showAlarmNotifyDialog(alarmEventInfo);
		}
	}





}

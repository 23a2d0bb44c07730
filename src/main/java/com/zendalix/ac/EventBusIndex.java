/*
 * Gives greenrobot EventBus a prebuilt table of subscriber methods for each listed class, so
 * registration reads method names, event types, thread modes, priorities and sticky flags from
 * here instead of scanning annotations. The static block fills one map keyed by subscriber class
 * through putIndex, and getSubscriberInfo answers EventBus's lookups from that map. Each method
 * name and event type must match a method declared on that class, because EventBus resolves each
 * entry by name and parameter type when the class registers.
 */
package com.zendalix.ac;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.ObtainAllAccountsEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.event.RemovedAccountEvent;
import com.zendalix.ac.event.AlarmNotificationClickEvent;
import com.zendalix.ac.event.AlarmNotifyDialogEvent;
import com.zendalix.ac.event.AlarmNotifyDismissEvent;
import com.zendalix.ac.event.BackToLoginPageEvent;
import com.zendalix.ac.event.DelayNotifySetupTimer;
import com.zendalix.ac.event.DeviceCategoryClickEvent;
import com.zendalix.ac.event.DeviceCategoryEvent;
import com.zendalix.ac.event.NotifyDevicesEvent;
import com.zendalix.ac.event.ParaIndexSelectedEvent;
import com.zendalix.ac.event.StartVibrMeasureEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * The map is filled once in the static initializer and only read afterwards, with one entry
     * per subscriber class.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Entries without priority and sticky arguments take priority 0 and are not sticky.
        // MAIN_ORDERED always queues the call on the main thread, even when the event is posted
        // from it.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.DataStatusPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptPPQueryDataStatusACK", AG300Response.PPQueryDataStatusACK.class, ThreadMode.MAIN_ORDERED),
        }));

        // Takes RegisterResultEvent, while ResidentService, NotifySetupPresenter and
        // AccountsPresenter take AlwaysRegisterResultEvent, which is a different event type.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.LoginPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptRegisterResultEvent", RegisterResultEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Every method here has priority 100, so for the alarm-notify and device-list
        // acknowledgements ResidentService is ordered before the priority-0 subscribers
        // NotifySetupChildView and DeviceBInfoPresenter.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.service.ResidentService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptAlwaysRegisterResultEvent", AlwaysRegisterResultEvent.class, ThreadMode.MAIN_ORDERED, 100, false),
            new SubscriberMethodInfo("onAcceptPPQueryAlarmNotifyStatusACK", AG300Response.PPQueryAlarmNotifyStatusACK.class, ThreadMode.MAIN_ORDERED, 100, false),
            new SubscriberMethodInfo("onAcceptPPSetAlarmNotifyStatusACK", AG300Response.PPSetAlarmNotifyStatusACK.class, ThreadMode.MAIN_ORDERED, 100, false),
            new SubscriberMethodInfo("onAcceptPPEventReportAlarmInfoACK", AG300Response.PPEventReportAlarmInfoACK.class, ThreadMode.MAIN_ORDERED, 100, false),
            new SubscriberMethodInfo("onAcceptAlarmNotificationClickEvent", AlarmNotificationClickEvent.class, ThreadMode.MAIN_ORDERED, 100, false),
            new SubscriberMethodInfo("onAcceptPPEventSyncEGWInfoACK", AG300Response.PPEventSyncEGWInfoACK.class, ThreadMode.MAIN_ORDERED, 100, false),
            new SubscriberMethodInfo("onAcceptPPEventSyncEGWResultACK", AG300Response.PPEventSyncEGWResultACK.class, ThreadMode.MAIN_ORDERED, 100, false),
            new SubscriberMethodInfo("onAcceptPPQueryAllDeviceListACK", AG300Response.PPQueryAllDeviceListACK.class, ThreadMode.MAIN_ORDERED, 100, false),
            new SubscriberMethodInfo("onAcceptRemovedAccountEvent", RemovedAccountEvent.class, ThreadMode.MAIN_ORDERED, 100, false),
        }));

        // The method names keep the "Accpet" spelling and must stay identical to the methods the
        // view declares.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.activity.view.NotifySetupChildView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAccpetPPQueryAlarmNotifyStatusACK", AG300Response.PPQueryAlarmNotifyStatusACK.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAccpetPPSetAlarmNotifyStatusACK", AG300Response.PPSetAlarmNotifyStatusACK.class, ThreadMode.MAIN_ORDERED),
        }));

        // Sticky with MAIN: on registration it gets the last sticky AlarmNotifyDialogEvent posted,
        // and a post from the main thread calls it directly rather than through the queue.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.GlobalNotifyPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptAlarmNotifyDialogEvent", AlarmNotifyDialogEvent.class, ThreadMode.MAIN, 100, true),
        }));

        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.activity.view.DeviceInfoChildView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptDeviceCategoryEvent", DeviceCategoryEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.DeviceBInfoPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptPPQueryAllDeviceListACK", AG300Response.PPQueryAllDeviceListACK.class, ThreadMode.MAIN_ORDERED),
        }));

        // onAccpetRegisterResultEvent listens for AlwaysRegisterResultEvent, not
        // RegisterResultEvent, despite its name.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.NotifySetupPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptDelayNotifySetupTimer", DelayNotifySetupTimer.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAccpetRegisterResultEvent", AlwaysRegisterResultEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptObtainAllAccountsEvent", ObtainAllAccountsEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // The three ASYNC handlers run on EventBus's background thread pool, apart from both the
        // posting thread and the main thread, while the index selection handler runs on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.CommonChartsPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptParaIndexSelectedEvent", ParaIndexSelectedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptPPQueryOneDeviceParasInfoACK", AG300Response.PPQueryOneDeviceParasInfoACK.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onAcceptPPQueryOneDeviceParaStatusACK", AG300Response.PPQueryOneDeviceParaStatusACK.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onAcceptPPQueryPowerHistoryInfoACK", AG300Response.PPQueryPowerHistoryInfoACK.class, ThreadMode.ASYNC),
        }));

        // CommonChartsPresenter also receives PPQueryOneDeviceParasInfoACK as ASYNC, so each
        // registered presenter gets its own background call for one post.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.DeviceInfoPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAccpetDeviceCategoryClickEvent", DeviceCategoryClickEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptPPQueryOneDeviceParasInfoACK", AG300Response.PPQueryOneDeviceParasInfoACK.class, ThreadMode.ASYNC),
        }));

        // onAcceptPPQueryDeviceParaStatusACK is keyed by the type PPQueryOneDeviceParaStatusACK,
        // the same event CommonChartsPresenter receives.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.VibrChartsPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptPPQueryDeviceParaStatusACK", AG300Response.PPQueryOneDeviceParaStatusACK.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onAcceptPPQueryFFTDataACK", AG300Response.PPQueryFFTDataACK.class, ThreadMode.ASYNC),
        }));

        // onAccepptPPQueryControlTableACK keeps its spelling, which must match the declared
        // method.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.VibrMeasurePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptStartVibrMeasureEvent", StartVibrMeasureEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAccepptPPQueryControlTableACK", AG300Response.PPQueryControlTableACK.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.AlarmRecordsPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptAlarmNotifyDismissEvent", AlarmNotifyDismissEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptPPQueryAlarmHistoryInfoACK", AG300Response.PPQueryAlarmHistoryInfoACK.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptPPQueryFAEContactInfoACK", AG300Response.PPQueryFAEContactInfoACK.class, ThreadMode.MAIN_ORDERED),
        }));

        // Sticky with ASYNC at priority 0: on registration the last sticky NotifyDevicesEvent is
        // delivered on a background thread, not the main one.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.MainPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptNotifyDevicesEvent", NotifyDevicesEvent.class, ThreadMode.ASYNC, 0, true),
        }));

        // Like NotifySetupPresenter, this handles AlwaysRegisterResultEvent and
        // ObtainAllAccountsEvent, here under the name onAcceptRegisterResultEvent.
        putIndex(new SimpleSubscriberInfo(com.zendalix.ac.presenter.AccountsPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptBackToLoginEvent", BackToLoginPageEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptRegisterResultEvent", AlwaysRegisterResultEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptObtainAllAccountsEvent", ObtainAllAccountsEvent.class, ThreadMode.MAIN_ORDERED),
        }));

    }

    /**
     * A second info for the same class would replace the first in the map.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A class that is not listed yields null, and EventBus then finds that class's subscriber
        // methods by reflection.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

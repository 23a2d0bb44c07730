/*
 * Saves notify switches for two addresses by passing the gateway's set and query replies to
 * AlarmProcessor. It then checks which alarms the foreground presenter passes to its view, and
 * which notification title the processor posts in the background. Each reply is built with
 * AG300Response.processResponse and given a JSON body with setData, the way the SDK delivers it.
 * The foreground cases run first. Each notified call then cancels the notifications it caused, so
 * the next call reads only its own.
 */
package com.zendalix.ac;

import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.event.AlarmNotifyDialogEvent;
import com.zendalix.ac.presenter.GlobalNotifyPresenter;
import com.zendalix.ac.service.AlarmProcessor;
import com.zendalix.ac.view.GlobalNotifyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Which live alarms reach the user: node types 2/27 follow the account's saved vibration switch, 32 its PLC
 * switch, other types never; in the background statuses 1/3/5/6 are alarms, 2/4 early warnings, others nothing.
 * Settings are saved per address from the gateway's replies; an address with none saved gets every kind.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmFilterTest {

    /**
     * The set reply gives VIBR_OFF vibration 0 and PLC 1, the query reply gives PLC_OFF the
     * reverse, and NOTHING_SAVED gets no reply at all.
     */
    private static final String VIBR_OFF = "2000.14.0.0.1";
    private static final String PLC_OFF = "127.0.0.1:49999";
    private static final String NOTHING_SAVED = "2000.14.0.0.2";

    private AlarmProcessor processor;
    /** Held here: the presenter keeps its view only weakly. */
    private GlobalNotifyView view;

    /** One test: the app (LeakCanary) is created once per JVM. */
    @Test
    public void alarmsFollowNodeTypeStatusAndSavedSetting() throws Exception {
        processor = new AlarmProcessor();
        AG300Response.PPSetAlarmNotifyStatusACK set = (AG300Response.PPSetAlarmNotifyStatusACK)
                AG300Response.processResponse(VIBR_OFF, AG300Response.ACK_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS);
        set.setData("{\"vibration\":\"0\",\"PLC\":\"1\"}".getBytes("UTF-8"));
        processor.process(set);
        // A query reply is saved just like a set reply, so either kind of ACK stores the switches
        // for its address.
        AG300Response.PPQueryAlarmNotifyStatusACK query = (AG300Response.PPQueryAlarmNotifyStatusACK)
                AG300Response.processResponse(PLC_OFF, AG300Response.ACK_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS);
        query.setData("{\"vibration\":\"1\",\"PLC\":\"0\"}".getBytes("UTF-8"));
        processor.process(query);

        // In front: the alarm dialog.
        final List<String> shown = new ArrayList<>();
        // Records "address node_type" for each dialog the presenter asks for, so the order and the
        // drops can be compared as one list.
        view = new GlobalNotifyView() {
            @Override
            public void global_showAlarmNotifyDialog(@NonNull AG300Response.AlarmEventInfo info) {
                shown.add(info.address + " " + info.node_type);
            }

            @Override
            public void global_dismissAlarmNotifyDialog() {
            }

            @Override
            public Lifecycle getLifecycle() {
                return null;
            }
        };
        GlobalNotifyPresenter presenter = new GlobalNotifyPresenter(view);
        // Traced against the saved switches: VIBR_OFF drops 2 and 27 and keeps 32; PLC_OFF keeps 2
        // and 27 and drops 32 and type 1; NOTHING_SAVED keeps both. This gives the five expected
        // entries below.
        String[][] cases = {{VIBR_OFF, "2"}, {VIBR_OFF, "27"}, {VIBR_OFF, "32"}, {PLC_OFF, "2"}, {PLC_OFF, "27"},
                {PLC_OFF, "32"}, {PLC_OFF, "1"}, {NOTHING_SAVED, "2"}, {NOTHING_SAVED, "32"}};
        for (String[] c : cases) {
            // Every case uses status 1, so only the node type and the saved switches decide.
            presenter.onAcceptAlarmNotifyDialogEvent(new AlarmNotifyDialogEvent(alarm(c[0], Integer.parseInt(c[1]), 1)));
        }
        List<String> expected = new ArrayList<>();
        expected.add(VIBR_OFF + " 32");
        expected.add(PLC_OFF + " 2");
        expected.add(PLC_OFF + " 27");
        expected.add(NOTHING_SAVED + " 2");
        expected.add(NOTHING_SAVED + " 32");
        assertEquals(expected, shown);

        // In the background: a notification titled by the status.
        assertEquals("", notified(VIBR_OFF, 2, 1));
        assertEquals("", notified(VIBR_OFF, 27, 2));
        assertEquals("Warning", notified(VIBR_OFF, 32, 1));
        assertEquals("", notified(PLC_OFF, 32, 1));
        assertEquals("", notified(PLC_OFF, 1, 1));
        // Each status 0..7 for an allowed type: 2 and 4 give "Early warning", 0 and 7 give "", and
        // the rest give "Warning" (for example, 5 gives "Warning").
        for (int status = 0; status <= 7; status++) {
            String kind = status == 2 || status == 4 ? "Early warning" : status == 0 || status == 7 ? "" : "Warning";
            assertEquals("status " + status, kind, notified(PLC_OFF, 27, status));
        }
        // With no saved setting, the vibration type with status 4 still posts, titled as an early
        // warning.
        assertEquals("Early warning", notified(NOTHING_SAVED, 2, 4));
    }

    /** The title of the notification that the alarm posts, "" when none. */
    private String notified(String address, int nodeType, int status) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        processor.process(alarm(address, nodeType, status));
        // Only the first notification is read; its RemoteViews content is inflated into a
        // FrameLayout to get the title TextView.
        String title = notifications.size() == 0 ? "" : ((TextView) notifications.getAllNotifications().get(0)
                .contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_title)).getText().toString();
        // Clears what this alarm posted, so that size() is 0 again for the next call.
        processor.cancelNotifications();
        return title;
    }

    private static AG300Response.PPEventReportAlarmInfoACK alarm(String address, int nodeType, int status) throws Exception {
        AG300Response.PPEventReportAlarmInfoACK ack = (AG300Response.PPEventReportAlarmInfoACK)
                AG300Response.processResponse(address, AG300Response.EVT_MFCB_TO_IDP_REPORT_ALARM_INFO);
        // Only the address, node type and status vary; the name and device fields stay fixed.
        ack.setData(("{\"name\":\"Left Machine Overload\",\"node_type\":" + nodeType + ",\"alarm_status\":" + status
                + ",\"device_name\":\"Chiller A1\",\"address\":\"" + address + "\",\"device_type\":1,\"device_index\":0}")
                .getBytes("UTF-8"));
        return ack;
    }
}

/*
 * A panel with two toggle images, for vibration and PLC alarm notification, bound to one account
 * through updateTheAccount. The toggle states are read from SettingsUtils for the account's
 * address. A click flips the image's selected state, publishes a DelayNotifySetupTimer event and
 * sends a PPSetAlarmNotifyStatusCMD carrying both current states. Query and set acknowledgements
 * for the same address arrive on the main thread through the event bus, and each one makes the
 * panel reread the states from settings. The child views are looked up on attach, so an account
 * passed in before attach is only stored until then.
 */
package com.zendalix.ac.activity.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.Setting;
import com.zendalix.ac.event.DelayNotifySetupTimer;
import com.zendalix.ac.utils.SettingsUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotifySetupChildView extends ConstraintLayout implements View.OnClickListener {
    private ImageView vibration;
    private ImageView PLC;

    private SimpleAccount simpleAccount;//与该页面绑定的simpleAccount

    public NotifySetupChildView(Context context) {
        super(context);
    }

    public NotifySetupChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifySetupChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The children are looked up here rather than in the constructors, so vibration and PLC
        // stay null until the first attach; updateTheViews checks for that.
        vibration = findViewById(R.id.vibration_cb);
        PLC = findViewById(R.id.plc_cb);
        vibration.setOnClickListener(this);
        PLC.setOnClickListener(this);

        updateTheViews();

        EventBusPublisher.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusPublisher.unregister(this);
        super.onDetachedFromWindow();
        // Because the account is dropped on detach, the next attach shows the default images until
        // updateTheAccount is called again.
        simpleAccount = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            EventBusPublisher.register(this);
        } else {
            EventBusPublisher.unregister(this);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void updateTheAccount(SimpleAccount account) {
        // The views are refreshed only when no account is bound yet or the new one differs by
        // equals.
        if (simpleAccount == null || !simpleAccount.equals(account)) {
            simpleAccount = account;
            updateTheViews();
        }
    }

    private void updateTheViews() {
        if (vibration == null || simpleAccount == null) {
            return;
        }
        Setting setting = SettingsUtils.readSetting(simpleAccount.getAddress());
        // When nothing is stored for the address, a new Setting for that address supplies the
        // states shown.
        if (setting == null) {
            setting = new Setting(simpleAccount.getAddress());
        }
        vibration.setSelected(setting.isVibrNotify());
        PLC.setSelected(setting.isPLCNotify());
    }

    @Override
    public void onClick(View v) {
        // The flip happens before the account check, so with no account the image changes but no
        // command is sent.
        v.setSelected(!v.isSelected());

        if (simpleAccount == null) {
            return;
        }

        EventBusPublisher.instance().publish(new DelayNotifySetupTimer());

        final String account = simpleAccount.getAddress();
        final AG300Command.PPSetAlarmNotifyStatusCMD cmd = new AG300Command.PPSetAlarmNotifyStatusCMD(account);
        // Every click sends both flags together, 1 for selected and 0 otherwise; for example,
        // vibration on with PLC off sends vibration 1 and plc 0.
        cmd.vibration = vibration.isSelected() ? 0x01 : 0x00;
        cmd.plc = PLC.isSelected() ? 0x01 : 0x00;
        MultiNetManager.instance().sendCommand(cmd);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAccpetPPQueryAlarmNotifyStatusACK(AG300Response.PPQueryAlarmNotifyStatusACK ack) {
        if (ack.alarmNotifyStatusInfo == null) {
            return;
        }

        if (simpleAccount == null) {
            return;
        }

        // Acknowledgements for other addresses are skipped, so panels for different accounts can
        // share the bus.
        if (!ack.getAddress().equals(simpleAccount.getAddress())) {
            return;
        }

        // The states come from what SettingsUtils has stored for the address, not from the
        // acknowledgement's own fields.
        updateTheViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAccpetPPSetAlarmNotifyStatusACK(AG300Response.PPSetAlarmNotifyStatusACK ack) {
        if (ack.setAlarmNotifyStatusInfo == null) {
            return;
        }

        if (simpleAccount == null) {
            return;
        }

        if (!ack.getAddress().equals(simpleAccount.getAddress())) {
            return;
        }

        updateTheViews();
    }
}

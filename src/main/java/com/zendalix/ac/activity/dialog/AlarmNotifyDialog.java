/*
 * An alarm dialog that neither back nor an outside touch can cancel. It builds its view lazily on
 * the first show and plays a looping tone through AlarmNotifyProcessor while shown.
 * updateAlarmInfo may arrive before the view exists; the event is then stored and applied when
 * show inflates the layout. An alarm outranks a warning: the title's tag marks that an alarm is
 * shown, so later warnings are ignored until dismissal clears it. Every dismissal stops the tone,
 * and the check button also opens AlarmRecordsActivity for the event's device.
 */
package com.zendalix.ac.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.activity.AlarmRecordsActivity;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.DataNames;
import com.zendalix.ac.utils.UIUtils;

/**
 * 报警提示框
 *
 * @see AlarmNotifyProcessor
 */
public class AlarmNotifyDialog extends AlertDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private TextView mTitleTV;
    private TextView mMessageTV;

    private Button mCancelBTN;
    private Button mCheckBTN;

    /**
     * Created by every constructor; it owns the tone and the timeout that stops it.
     */
    private AlarmNotifyProcessor mAlarmNotifyProcessor;

    /**
     * The event currently shown, or the one waiting for the view to be built.
     */
    private AG300Response.AlarmEventInfo mAlarmEventInfo;

    protected AlarmNotifyDialog(@NonNull Context context) {
        super(context);
        initDialogPops();
        setupSysAlert();
    }

    public AlarmNotifyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initDialogPops();
        setupSysAlert();
    }

    public AlarmNotifyDialog(@NonNull Context context, boolean cancelable,
                             @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialogPops();
        setupSysAlert();
    }

    private void initDialogPops() {
        mAlarmNotifyProcessor = new AlarmNotifyProcessor();

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initDialogView() {
        // A non-null mTitleTV marks the view as built, so later shows reuse it and only reapply
        // the width and tone.
        if (mTitleTV == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.layout_alarm_notify_dialog, null);
            mTitleTV = view.findViewById(R.id.dialog_alarm_type_tv);
            mMessageTV = view.findViewById(R.id.dialog_alarm_info_tv);

            mCancelBTN = view.findViewById(R.id.dialog_cancel_btn);
            mCheckBTN = view.findViewById(R.id.dialog_check_btn);
            mCancelBTN.setOnClickListener(this);
            mCheckBTN.setOnClickListener(this);

            this.setContentView(view);
            this.setOnDismissListener(this);
            // Applies any event stored before the view existed; a null event is ignored by
            // updateAlarmInfo.
            updateAlarmInfo(mAlarmEventInfo);
        }
    }

    private void setupWindowWidth() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            Resources resources = getContext().getResources();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes(); // 获取对话框当前的属性
            // The width comes from the x750 dimension in pixels, and the window is centred; this
            // runs on every show.
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.x750); // 设置对话框宽度
            layoutParams.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(layoutParams);
        }
    }

    private void setupSysAlert() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            int appVersion = Build.VERSION.SDK_INT;
        }
    }

    @Override
    public void show() {
        // The order is: show the window, build the view once, set the width, then start the tone.
        // Each show also restarts the tone's one-minute timeout.
        super.show();
        initDialogView();
        setupWindowWidth();
        if (mAlarmNotifyProcessor != null) {
            mAlarmNotifyProcessor.playAlarmNotifySound();
        }
    }

    public void updateAlarmInfo(AG300Response.AlarmEventInfo alarmEventInfo) {
        if (alarmEventInfo != null) {
            // Before the view exists, any event is stored as it arrives, even a warning after an
            // alarm; the ranking below applies only once the view is built.
            if (mTitleTV == null) {
                mAlarmEventInfo = alarmEventInfo;
                return;
            }
            // Example: status 3 then 2 keeps the red alarm and drops the warning, while 2 then 5
            // lets the alarm replace the warning. Statuses outside 1 to 6 change nothing and are
            // not stored.
            switch (alarmEventInfo.alarm_status) {
                // 报警
                case 1:
                case 3:
                case 5:
                case 6:
                    mAlarmEventInfo = alarmEventInfo;
                    mTitleTV.setBackgroundResource(R.drawable.alarm_red_bg);
                    mTitleTV.setText(R.string.alarm_notify_warning_txt);
                    updateAlarmNodeName();
                    // Only whether the tag is null is checked, not its value.
                    mTitleTV.setTag(1);
                    break;
                // 预警，已有报警时不覆盖
                case 2:
                case 4:
                    if (mTitleTV.getTag() == null) {
                        mAlarmEventInfo = alarmEventInfo;
                        mTitleTV.setBackgroundResource(R.drawable.alarm_yellow_bg);
                        mTitleTV.setText(R.string.alarm_notify_early_warning_txt);
                        updateAlarmNodeName();
                    }
                    break;
            }
        }
    }

    /**
     * 更新报警提示内容
     *
     */
    private void updateAlarmNodeName() {
        // The four listed node types show the event name as is; any other type first maps the name
        // through DataNames.getDataName.
        switch (mAlarmEventInfo.node_type) {
            case Constants.NODE_TYPE_VIBRATION:
            case Constants.NODE_TYPE_KURTOSIS:
            case Constants.NODE_TYPE_FFT:
            case Constants.NODE_TYPE_ACCELE_FFT:
                mMessageTV.setText(UIUtils.getString(R.string.alarm_notify_alarm_msg, mAlarmEventInfo.device_name, mAlarmEventInfo.name));
                break;
            default:
                mMessageTV.setText(UIUtils.getString(R.string.alarm_notify_alarm_msg, mAlarmEventInfo.device_name,
                        DataNames.getDataName(mAlarmEventInfo.name)));
                break;
        }
    }

    /**
     * Copies the five device fields into a DeviceDetailInfo; its other fields keep their defaults.
     * It is returned as a Parcelable so it can go into an intent extra.
     */
    private Parcelable convertToDeviceInfo(@NonNull AG300Response.AlarmEventInfo alarmEventInfo) {
        AG300Response.DeviceDetailInfo detailInfo = new AG300Response.DeviceDetailInfo();
        detailInfo.address = alarmEventInfo.address;
        detailInfo.type = alarmEventInfo.device_type;
        detailInfo.index = alarmEventInfo.device_index;
        detailInfo.name = alarmEventInfo.device_name;
        detailInfo.control_point = alarmEventInfo.control_point;

        return detailInfo;
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss first, so onDismiss stops the tone and clears the alarm tag before
        // any navigation.
        dismiss();

        if (mAlarmEventInfo != null && v.getId() == R.id.dialog_check_btn) {
            // The top activity from ActivityStatckManager is the launching context; if none is
            // registered, navigation is skipped even though the dialog is already gone.
            Activity activity = ActivityStatckManager.obtainTopActivity();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent(activity, AlarmRecordsActivity.class);
            intent.putExtra("Key_DeviceInfo", convertToDeviceInfo(mAlarmEventInfo));
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // With CLEAR_TOP, an AlarmRecordsActivity already in the task is brought back and the
            // activities above it are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mAlarmNotifyProcessor != null) {
            mAlarmNotifyProcessor.stopAlarmNotifySound();
        }

        if (mTitleTV != null) {
            // Clearing the tag lets the next showing accept warnings again.
            mTitleTV.setTag(null);
        }
    }
}

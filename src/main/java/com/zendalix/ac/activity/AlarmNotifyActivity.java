/*
 * A dialog-style activity that shows one alarm event, taken from the Key_AlarmEventInfo extra when
 * created and again on every new intent. Statuses 1, 3, 5 and 6 always replace what is shown and
 * mark the title view with tag 1. Statuses 2 and 4 are shown only while no such mark exists. Each
 * update plays the alarm sound through AlarmNotifyProcessor, and onDestroy stops it. Check opens
 * the alarm records for the event's device. Any button closes the dialog, and Back is blocked.
 */
package com.zendalix.ac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.activity.dialog.AlarmNotifyProcessor;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.DataNames;
import com.zendalix.ac.utils.UIUtils;

/**
 * 报警通知界面
 */
public class AlarmNotifyActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mTitleTV;
    private TextView mMessageTV;
    private Button   mCancelBTN;
    private Button   mCheckBTN;

    /**
     * The event currently on screen. It stays null until an event with a handled status arrives,
     * and until then Check only closes the dialog.
     */
    private AG300Response.AlarmEventInfo mAlarmEventInfo;
    private AlarmNotifyProcessor  mAlarmNotifyProcessor;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog window don't close it, so it can only be left through the
        // buttons or Home.
        setFinishOnTouchOutside(false);
        // This must come before setContentView, because the framework rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_alarm_notify_dialog);
        mTitleTV = findViewById(R.id.dialog_alarm_type_tv);
        mMessageTV = findViewById(R.id.dialog_alarm_info_tv);
        mCancelBTN = findViewById(R.id.dialog_cancel_btn);
        mCheckBTN = findViewById(R.id.dialog_check_btn);
        mCancelBTN.setOnClickListener(this);
        mCheckBTN.setOnClickListener(this);
        // The processor has to exist before the first updateAlarmInfo call, or the first alarm
        // would play no sound.
        mAlarmNotifyProcessor = new AlarmNotifyProcessor();
        Intent intent = getIntent();
        AG300Response.AlarmEventInfo alarmEventInfo = intent.getParcelableExtra("Key_AlarmEventInfo");
        updateAlarmInfo(alarmEventInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AG300Response.AlarmEventInfo alarmEventInfo = intent.getParcelableExtra("Key_AlarmEventInfo");
        updateAlarmInfo(alarmEventInfo);
    }

    public void updateAlarmInfo(AG300Response.AlarmEventInfo alarmEventInfo){
        if (alarmEventInfo != null) {
            // If the views aren't bound yet, the method returns before the sound step as well.
            if (mTitleTV == null) return;
            // Any status other than 1 to 6 leaves the text unchanged, but the sound below still
            // plays.
            switch (alarmEventInfo.alarm_status) {
                case 1:
                case 3:
                case 5:
                case 6:
                    // 明显报警需要覆盖提示
                    mAlarmEventInfo = alarmEventInfo;
                    mTitleTV.setBackgroundResource(R.drawable.alarm_red_bg);
                    mTitleTV.setText(R.string.alarm_notify_warning_txt);
                    updateAlarmNodeName();
                    // The tag marks that an alarm is showing. For example, status 1 followed by
                    // status 4: the second event finds the tag set, keeps the red alarm text, and
                    // only replays the sound.
                    mTitleTV.setTag(1);
                    break;
                case 2:
                case 4:
                    // 预警提示 [不能覆盖明显报警提示] 覆盖前应该判断之前是否有明显报警提示
                    if (mTitleTV.getTag() == null) {
                        mAlarmEventInfo = alarmEventInfo;
                        mTitleTV.setBackgroundResource(R.drawable.alarm_yellow_bg);
                        mTitleTV.setText(R.string.alarm_notify_early_warning_txt);
                        updateAlarmNodeName();
                    }
                    break;

            }
        }
        // Sound plays for every call that gets past the view check, including a null event or a
        // warning that was skipped.
        if(mAlarmNotifyProcessor != null) {
            mAlarmNotifyProcessor.playAlarmNotifySound();
        }
    }

    private void updateAlarmNodeName(){
        // For the four node types listed, the event name is shown as is. Every other type has its
        // name mapped through DataNames.getDataName first.
        switch (mAlarmEventInfo.node_type) {
            case Constants.NODE_TYPE_VIBRATION:
            case Constants.NODE_TYPE_KURTOSIS:
            case Constants.NODE_TYPE_FFT:
            case Constants.NODE_TYPE_ACCELE_FFT:
                mMessageTV.setText(UIUtils.getString(R.string.alarm_notify_alarm_msg,
                        mAlarmEventInfo.device_name, mAlarmEventInfo.name));
                break;
            default:
                mMessageTV.setText(UIUtils.getString(R.string.alarm_notify_alarm_msg,
                        mAlarmEventInfo.device_name, DataNames.getDataName(mAlarmEventInfo.name)));
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog finishes on stop only when CommonUtils.isScreenOn returns true. Otherwise it
        // stays in place.
        if (CommonUtils.isScreenOn(this)) {
            finish();
        }
    }

    private Parcelable convertToDeviceInfo(@NonNull AG300Response.AlarmEventInfo alarmEventInfo) {
        // Copies only the device fields of the event into a DeviceDetailInfo, which is the form
        // AlarmRecordsActivity's presenter receives under Key_DeviceInfo.
        AG300Response.DeviceDetailInfo deviceDetailInfo = new AG300Response.DeviceDetailInfo();
        deviceDetailInfo.address = alarmEventInfo.address;
        deviceDetailInfo.type = alarmEventInfo.device_type;
        deviceDetailInfo.index = alarmEventInfo.device_index;
        deviceDetailInfo.name = alarmEventInfo.device_name;
        deviceDetailInfo.control_point = alarmEventInfo.control_point;
        return deviceDetailInfo;
    }

    @Override
    public void onClick(View view) {
        // Records open only for Check, and only once an event has been shown. Every click, Cancel
        // included, then finishes the dialog.
        if (mAlarmEventInfo != null && view.getId() == R.id.dialog_check_btn) {
            Intent intent = new Intent(this, AlarmRecordsActivity.class);
            intent.putExtra("Key_DeviceInfo", convertToDeviceInfo(mAlarmEventInfo));
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // CLEAR_TOP removes activities above an existing records screen instead of adding a
            // second one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes Back, so the alarm can't be dismissed with it.
                return true;
            case KeyEvent.KEYCODE_HOME:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        if(mAlarmNotifyProcessor != null) {
            mAlarmNotifyProcessor.stopAlarmNotifySound();
        }
        if(mTitleTV!=null){
            // Clears the alarm mark together with stopping the sound.
            mTitleTV.setTag(null);
        }
        super.onDestroy();
    }
}

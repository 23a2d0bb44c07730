/*
 * Binds device summaries from an AG300 response into RecyclerView rows that show the device name,
 * an overall alarm state and a left/right machine status, and opens detail screens on tap. The
 * ItemCallback given to AbstractRVAdapter identifies a device by address, index and type, and
 * detects a change by name, alarm status and both lists. Each bind resets any side that
 * status_list does not mention, because holders are reused. A tap on the name area opens
 * DeviceInfoActivity and a tap on the status area opens DataStatusActivity, each with the bound
 * item as an extra.
 */
package com.zendalix.ac.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.activity.DataStatusActivity;
import com.zendalix.ac.activity.DeviceInfoActivity;
import com.zendalix.ac.utils.CommonUtils;

public class MainDevicesAdapter extends AbstractRVAdapter<AG300Response.DeviceDetailInfo, MainDevicesAdapter.MainDeviceViewHolder> {
    /**
     * Matched exactly and case-sensitively against DeviceStatusItem.para_name to decide which half
     * of the row an entry fills.
     */
    private static final String LeftMachine = "Left Machine";
    private static final String RightMachine = "Right Machine";

    public MainDevicesAdapter() {
        super(new ItemCallback<AG300Response.DeviceDetailInfo>() {
            @Override
            public boolean areItemsTheSame(AG300Response.DeviceDetailInfo oldItem, AG300Response.DeviceDetailInfo newItem) {
                // address is dereferenced, so it must be non-null on the old item; the three
                // fields together identify the same device slot across updates.
                return oldItem.address.equals(newItem.address) && oldItem.index == newItem.index && oldItem.type == newItem.type;
            }

            @Override
            public boolean areContentsTheSame(AG300Response.DeviceDetailInfo oldItem, AG300Response.DeviceDetailInfo newItem) {
                // name, alarm_status, count_list and status_list are compared. Both lists must be
                // non-null on the first item.
                if(!TextUtils.equals(oldItem.name, newItem.name))
                    return false;
                if(oldItem.alarm_status != newItem.alarm_status)
                    return false;
                if(!oldItem.count_list.equals(newItem.count_list))
                    return false;
                if(!oldItem.status_list.equals(newItem.status_list))
                    return false;

                return true;
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_main_item;
    }

    @NonNull
    @Override
    public MainDeviceViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new MainDeviceViewHolder(itemView);
    }

    private void setupLeftDefaultStatus(@NonNull MainDeviceViewHolder vh){
        setupLeftOrRightDefaultStatus(vh.leftStatusIV,vh.leftStatusLabelTV);
    }

    private void setupRightDefaultStatus(@NonNull MainDeviceViewHolder vh){
        setupLeftOrRightDefaultStatus(vh.rightStatusIV,vh.rightSatusLabelTV);
    }

    private void setupLeftOrRightDefaultStatus(@NonNull ImageView iv, @NonNull TextView tv){
        // Resource id 0 clears the image and the empty text clears the label, so a reused row
        // drops the previous device's side status.
        iv.setImageResource(0);
        tv.setText("");
    }

    private void setupLeftRightStatusImage(int statusInt, ImageView statusIV){
        // Status 0 shows the working icon; any other value, including a negative one, shows the
        // down icon.
        if(statusInt == 0){
            statusIV.setImageResource(R.mipmap.device_working);
        }else {
            statusIV.setImageResource(R.mipmap.device_down);
        }
    }

    private void setupAlarmStatus(MainDeviceViewHolder vh, @DrawableRes int iconRes, @StringRes int nameRes){
        vh.deviceStatusIV.setImageResource(iconRes);
        vh.deviceStatusTV.setText(nameRes);
    }
    @Override
    public void _onBindViewHolder(@NonNull MainDeviceViewHolder vh, AG300Response.DeviceDetailInfo deviceDetailInfo, int position) {

        vh.deviceNameTV.setText(deviceDetailInfo.name);

        boolean setLPart = false;
        boolean setRPart = false;


        // Entries with a null or unmatched name are skipped. If several entries match the same
        // side, the last one wins, because each overwrites that side's label and image.
        if(!CommonUtils.isEmpty(deviceDetailInfo.status_list)){
            for(AG300Response.DeviceStatusItem item: deviceDetailInfo.status_list){
                if(item.para_name == null)
                    continue;
                if(item.para_name.equals(LeftMachine)){
                    setLPart = true;
                    vh.leftStatusLabelTV.setText(R.string.main_device_left_part_label);
                    setupLeftRightStatusImage(item.para_status,vh.leftStatusIV);
                }else if(item.para_name.equals(RightMachine)){
                    setRPart = true;
                    vh.rightSatusLabelTV.setText(R.string.main_device_right_part_label);
                    setupLeftRightStatusImage(item.para_status,vh.rightStatusIV);
                }
            }
        }

        // A side with no matching entry must be reset here, or a reused holder would keep showing
        // the last device bound to it.
        if(!setLPart){
            setupLeftDefaultStatus(vh);
        }

        if(!setRPart){
            setupRightDefaultStatus(vh);
        }

        // default shares the "no data" branch with 2, so any value outside 0 to 6 also shows as no
        // data. For example, 0 gives normal, 3 gives early warning, and 1, 4, 5 or 6 give warning.
        switch (deviceDetailInfo.alarm_status){
            default:
            case 2:
                setupAlarmStatus(vh,R.mipmap.device_down,R.string.main_device_status_no_data);
                break;
            case 0:
                setupAlarmStatus(vh,R.mipmap.device_normal,R.string.main_device_status_normal);
                break;
            case 3:
                setupAlarmStatus(vh,R.mipmap.device_early_warning,R.string.main_device_status_early_warning);
                break;
            case 1:
            case 4:
            case 5:
            case 6:
                setupAlarmStatus(vh,R.mipmap.device_warning,R.string.main_device_status_warning);
                break;
        }


        // Listeners are set again on every bind, so a click uses this row's current item rather
        // than one from an earlier binding of the holder.
        vh.deviceNameLayout.setOnClickListener(v -> {
            startTargetActivity(v.getContext(),DeviceInfoActivity.class,deviceDetailInfo);
        });
        vh.deviceStatusLayout.setOnClickListener(v -> {
            startTargetActivity(v.getContext(),DataStatusActivity.class,deviceDetailInfo);
        });

    }

    private void startTargetActivity(@NonNull Context context, @NonNull Class activityClass,@NonNull AG300Response.DeviceDetailInfo itemData){
        Intent intent = new Intent(context,activityClass);
        // The cast succeeds only if the runtime DeviceDetailInfo object implements Parcelable;
        // otherwise it throws ClassCastException on click.
        intent.putExtra("Key_DeviceInfo",(Parcelable) itemData);
        context.startActivity(intent);
    }


    /**
     * Views are looked up once per holder. The nested lookups need each container id to exist in
     * layout_main_item, or findViewById returns null and the next lookup throws.
     */
    class MainDeviceViewHolder extends RecyclerView.ViewHolder{

        View deviceNameLayout;
        TextView deviceNameTV;

        View deviceStatusLayout;
        TextView deviceStatusTV;
        ImageView deviceStatusIV;

        TextView leftStatusLabelTV;
        ImageView leftStatusIV;

        TextView rightSatusLabelTV;
        ImageView rightStatusIV;
        MainDeviceViewHolder(View itemView) {
            super(itemView);
            deviceNameLayout = itemView.findViewById(R.id.device_name_layout);
            deviceStatusLayout = itemView.findViewById(R.id.device_status_layout);
            deviceNameTV = deviceNameLayout.findViewById(R.id.device_name_tv);

            View deviceStatusView = itemView.findViewById(R.id.device_status_rl);
            deviceStatusTV = deviceStatusView.findViewById(R.id.device_status_tv);
            deviceStatusIV = deviceStatusView.findViewById(R.id.device_status_iv);

            View deviceLeftStatusView = itemView.findViewById(R.id.device_left_status_rl);
            leftStatusLabelTV = deviceLeftStatusView.findViewById(R.id.device_left_status_tv);
            leftStatusIV = deviceLeftStatusView.findViewById(R.id.device_left_status_iv);

            View deviceRightStatusView = itemView.findViewById(R.id.device_right_status_rl);
            rightSatusLabelTV = deviceRightStatusView.findViewById(R.id.device_right_status_tv);
            rightStatusIV = deviceRightStatusView.findViewById(R.id.device_right_status_iv);
        }
    }
}

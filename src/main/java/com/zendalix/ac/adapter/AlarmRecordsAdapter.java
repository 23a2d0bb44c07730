/*
 * Shows alarm history entries. Each bind first sets the title (name and time) and then the
 * content. The content has two layouts. If either limit or value is empty, the value and limit are
 * cleared and an alternate background is shown. Otherwise the status code and a numeric comparison
 * of value to limit choose the icon and labels. A shared StringBuilder then builds the limit
 * label, with the node's unit in brackets. Every view in the holder is set on each bind, so a
 * recycled row keeps nothing from its previous entry.
 */
package com.zendalix.ac.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.DataNames;
import com.zendalix.ac.utils.ParasUtils;
import com.zendalix.ac.utils.UIUtils;
import com.zendalix.ac.utils.UnitUtils;

public class AlarmRecordsAdapter extends AbstractRVAdapter<AG300Response.AlarmHistoryInfoItem, AlarmRecordsAdapter.AlarmRecordsViewHolder> {

    public AlarmRecordsAdapter() {
        super(new ItemCallback<AG300Response.AlarmHistoryInfoItem>() {
            @Override
            public boolean areItemsTheSame(AG300Response.AlarmHistoryInfoItem oldItem, AG300Response.AlarmHistoryInfoItem newItem) {
                // Entries are matched by index alone.
                return oldItem.index == newItem.index;
            }

            @Override
            public boolean areContentsTheSame(AG300Response.AlarmHistoryInfoItem oldItem, AG300Response.AlarmHistoryInfoItem newItem) {
                // equals is called on the old item's name, time, alarm_value and limit, so these
                // must be non-null.
                return oldItem.node_type == newItem.node_type
                        && oldItem.name.equals(newItem.name)
                        && oldItem.alarm_status == newItem.alarm_status
                        && oldItem.time.equals(newItem.time)
                        && oldItem.alarm_value.equals(newItem.alarm_value)
                        && oldItem.limit.equals(newItem.limit);
            }
        });
    }

    @NonNull
    @Override
    public AlarmRecordsViewHolder _onCreateViewHolder(@NonNull View view, int viewType) {
        return new AlarmRecordsViewHolder(view);
    }

    /**
     * One builder is shared by every bind of every instance. setupAlarmRecordContent clears it
     * with setLength(0) before use and reads it out with toString before returning.
     */
    private static final StringBuilder SplicingStringObj = new StringBuilder();

    private void setupAlarmRecordTitle(@NonNull AlarmRecordsViewHolder viewHolder, AG300Response.AlarmHistoryInfoItem itemData) {

        // PLC entries carry a data key that DataNames turns into a display name. Other node types
        // show the raw name.
        if (itemData.node_type == Constants.NODE_TYPE_PLC) {
            viewHolder.alarmNameTV.setText(DataNames.getDataName(itemData.name));
        } else {
            viewHolder.alarmNameTV.setText(itemData.name);
        }

        viewHolder.alarmTimeTV.setText(CommonUtils.replaceDateSeparator(itemData.time));
    }

    private void setupAlarmRecordContent(@NonNull AlarmRecordsViewHolder viewHolder, AG300Response.AlarmHistoryInfoItem itemData) {

        // A missing limit or value leaves nothing to compare. The icon is cleared with resource 0,
        // the plain warning label is shown, and both limit views are emptied.
        if (TextUtils.isEmpty(itemData.limit) || TextUtils.isEmpty(itemData.alarm_value)) {

            viewHolder.alarmValueTV.setText(null);
            viewHolder.alarmStatusIV.setImageResource(0);
            viewHolder.alarmValueLabel.setText(R.string.node_warning_label);

            viewHolder.alaramStatusBGIV.setImageResource(R.mipmap.alarm_record_val_bgtwo);
            viewHolder.alarmLimitTV.setText(null);
            viewHolder.alarmLimitLabel.setText(null);

        } else {

            viewHolder.alarmValueTV.setText(itemData.alarm_value);
            viewHolder.alaramStatusBGIV.setImageResource(R.mipmap.alarm_record_val_bg);

            viewHolder.alarmLimitTV.setText(itemData.limit);

            // 转化为浮点数进行判断
            float alarmLimitValue = CommonUtils.parseFloat(itemData.limit);
            float alarmCurrentValue = CommonUtils.parseFloat(itemData.alarm_value);

            String nodeTypeNames;

            // nodeTypeNames fills the %s in the warning labels. Non-PLC types fall back to the PLC
            // name when ParasUtils has no name for them.
            if (itemData.node_type == Constants.NODE_TYPE_PLC) {
                nodeTypeNames = UIUtils.getString(R.string.node_name_for_plc_txt);
            } else {
                nodeTypeNames = ParasUtils.getNodeName(itemData.node_type);
                if (TextUtils.isEmpty(nodeTypeNames)) {
                    nodeTypeNames = UIUtils.getString(R.string.node_name_for_plc_txt);
                }
            }

            SplicingStringObj.setLength(0);

            // Statuses 1, 3, 5 and 6 are warnings, and 2 and 4 are early warnings. Up or down
            // comes only from comparing value to limit. Any other status clears the icon and shows
            // the plain alarm label, and the limit label then holds only the unit.
            switch (itemData.alarm_status) {
                case 1:
                case 3:
                case 5:
                case 6:
                    // The comparison is strict. With limit "50" and value "55.5", 55.5 > 50 gives
                    // the up icon and label. With value "50", the entry counts as down.
                    if (alarmCurrentValue > alarmLimitValue) {
                        viewHolder.alarmStatusIV.setImageResource(R.mipmap.up_warning_flag_icon);
                        viewHolder.alarmValueLabel.setText(UIUtils.getString(R.string.node_up_warning_label, nodeTypeNames));
                        SplicingStringObj.append(UIUtils.getString(R.string.node_up_warning_limit_label));
                    } else {
                        viewHolder.alarmStatusIV.setImageResource(R.mipmap.down_warning_flag_icon);
                        viewHolder.alarmValueLabel.setText(UIUtils.getString(R.string.node_down_warning_label, nodeTypeNames));
                        SplicingStringObj.append(UIUtils.getString(R.string.node_down_warning_limit_label));
                    }
                    break;
                case 2:
                case 4:
                    if (alarmCurrentValue > alarmLimitValue) {
                        viewHolder.alarmStatusIV.setImageResource(R.mipmap.up_early_warn_icon);
                        viewHolder.alarmValueLabel.setText(UIUtils.getString(R.string.node_up_ealry_warning_label, nodeTypeNames));
                        SplicingStringObj.append(UIUtils.getString(R.string.node_up_ealry_warning_limit_label));
                    } else {
                        viewHolder.alarmStatusIV.setImageResource(R.mipmap.down_early_warn_icon);
                        viewHolder.alarmValueLabel.setText(UIUtils.getString(R.string.node_down_ealry_warning_label, nodeTypeNames));
                        SplicingStringObj.append(UIUtils.getString(R.string.node_down_ealry_warning_limit_label));
                    }
                    break;
                default:
                    viewHolder.alarmStatusIV.setImageResource(0);
                    viewHolder.alarmValueLabel.setText(R.string.node_warning_label);
                    break;
            }

            // When a unit exists, it is appended after the limit label in brackets, so a unit "V"
            // adds "(V)". Without one, the label is just the direction text, or empty in the
            // default case.
            String unit = UnitUtils.getUnit(itemData.node_type);
            if (!TextUtils.isEmpty(unit)) {
                SplicingStringObj.append("(");
                SplicingStringObj.append(unit);
                SplicingStringObj.append(")");
            }

            viewHolder.alarmLimitLabel.setText(SplicingStringObj.toString());
        }
    }

    /**
     * The title is set before the content. Neither step depends on the other's output.
     */
    @Override
    public void _onBindViewHolder(@NonNull AlarmRecordsViewHolder viewHolder, AG300Response.AlarmHistoryInfoItem itemData, int position) {

        // 设置告警记录的标题
        setupAlarmRecordTitle(viewHolder, itemData);

        // 设置告警记录的内容
        setupAlarmRecordContent(viewHolder, itemData);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_alarm_records_item;
    }

    class AlarmRecordsViewHolder extends RecyclerView.ViewHolder {

        TextView alarmNameTV;
        TextView alarmTimeTV;
        TextView alarmValueTV;
        TextView alarmValueLabel;
        TextView alarmLimitTV;
        TextView alarmLimitLabel;
        ImageView alarmStatusIV;
        ImageView alaramStatusBGIV;

        AlarmRecordsViewHolder(View itemView) {
            super(itemView);

            alarmNameTV = itemView.findViewById(R.id.alarm_record_name_tv);
            alarmTimeTV = itemView.findViewById(R.id.alarm_record_time_tv);

            alarmValueTV = itemView.findViewById(R.id.alarm_record_value_tv);
            alarmValueLabel = itemView.findViewById(R.id.alarm_record_value_label);
            alarmLimitTV = itemView.findViewById(R.id.alarm_record_limit_tv);
            alarmLimitLabel = itemView.findViewById(R.id.alarm_record_limit_label);

            alarmStatusIV = itemView.findViewById(R.id.alarm_record_value_stativ);
            alaramStatusBGIV = itemView.findViewById(R.id.alarm_record_value_bgiv);
        }
    }
}

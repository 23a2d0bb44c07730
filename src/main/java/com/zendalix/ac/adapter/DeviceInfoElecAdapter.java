/*
 * Binds electrical parameters into RecyclerView rows, and the parameter name picks the row kind.
 * The two freezing-capacity rows and the Energy row show an animated circular ring with the value
 * inside it. Every other name gets a text-only row: the holder's ConstraintSet hides the ring and
 * stacks the value above the name. _onBindViewHolder first clears the click state and then hands
 * off to setupProgressContentView or setupOtherContentViewName. Only Energy, Voltage and the two
 * machine current rows get a listener, which publishes a DeviceCategoryClickEvent. Each holder
 * keeps its running ring animator in the ring's view tag, so the next bind can cancel it.
 */
package com.zendalix.ac.adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.moos.library.CircleProgressView;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.chart.YAxisValueFormatter;
import com.zendalix.ac.event.DeviceCategoryClickEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.DataNames;
import com.zendalix.ac.utils.UIUtils;

import java.util.ArrayList;

public class DeviceInfoElecAdapter extends AbstractRVAdapter<ParaIndex, DeviceInfoElecAdapter.DeviceInfoElecViewHolder> {

    /**
     * Shared by every row, but only used to format the Energy value text.
     */
    private YAxisValueFormatter mFormatter = new YAxisValueFormatter();

    public DeviceInfoElecAdapter() {
        // Rows are the same item when both type and index match. The contents check calls equals
        // on the old item's value and name, so those must not be null.
        super(new ItemCallback<ParaIndex>() {
            @Override
            public boolean areItemsTheSame(ParaIndex oldItem, ParaIndex newItem) {
                return oldItem.getParaType() == newItem.getParaType() && oldItem.getParaIndex() == newItem.getParaIndex();
            }

            @Override
            public boolean areContentsTheSame(ParaIndex oldItem, ParaIndex newItem) {
                return oldItem.getValue().equals(newItem.getValue()) && oldItem.getName().equals(newItem.getName());
            }
        });
    }

    @NonNull
    @Override
    public DeviceInfoElecViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new DeviceInfoElecViewHolder(itemView);
    }

    /**
     * Switches the holder to the ring layout, writes the value with its unit, then animates the
     * ring from its current fill to the new one.
     */
    @SuppressLint("SetTextI18n")
    private void setupProgressContentView(@NonNull DeviceInfoElecViewHolder holder, ParaIndex paraIndex, @NonNull String unit) {
        //setup ConstraintLayout
        holder.setupConstraintLayoutPrvVisiable();
        String formatter;
        // An empty Energy value skips the formatter and goes to the else branch, where the raw
        // value is passed to CommonUtils.emptyValue with the unit.
        if (paraIndex.getName().equals("Energy") && !TextUtils.isEmpty(paraIndex.getValue())) {
            formatter = mFormatter.getFormattedValue((float) paraIndex.getValueD(), paraIndex.getValue());
            holder.elecValueTV.setText(CommonUtils.emptyValue(formatter, unit, ""));
        } else {
            holder.elecValueTV.setText(CommonUtils.emptyValue(paraIndex.getValue(), unit, ""));
        }
        //setup Progress
        float progress = (float) paraIndex.getValueD();
        // Energy has no fixed maximum, so it is scaled against the next power of ten above it. For
        // 345, (int) log10 is 2, the divisor is 1000 and progress is 34.5. For 0.5, the cast
        // truncates -0.3 to 0, the divisor is 10 and progress is 5. Zero (or an empty value) has
        // no logarithm and stays 0.
        if (paraIndex.getName().equals("Energy") && progress != 0) {
            double numerator = 100 * progress;
            double divisor = Math.pow(10, (int) Math.log10(paraIndex.getValueD()) + 1);
            progress = (float) (numerator / divisor);
        }
        // Only the upper bound is clamped, so a capacity of 120 shows a full ring. The Energy
        // scaling above always stays below 100: 999 gives 99.9 and 1000 gives 10.
        if (progress >= 100f) {
            progress = 100f;
        }
        // Starting from the ring's current progress means a recycled holder sweeps from whatever
        // it showed last instead of jumping back to zero.
        ValueAnimator anim = ValueAnimator.ofFloat(holder.elecValuePRV.getProgress(), progress);
        anim.setDuration(300).setInterpolator(new LinearInterpolator());
        // Each frame of the 300 ms linear animation writes its value straight into this holder's
        // ring.
        anim.addUpdateListener(animation -> {
            float progressCurrent = (float) animation.getAnimatedValue();
            holder.elecValuePRV.setProgress(progressCurrent);
        });
        // The previous animator is cancelled before the new one is stored in the tag. Without
        // this, two animators would keep writing to the same ring when a row rebinds quickly.
        ValueAnimator oldAnim = (ValueAnimator) holder.elecValuePRV.getTag();
        if (oldAnim != null) {
            oldAnim.cancel();
        }
        holder.elecValuePRV.setTag(anim);
        anim.start();
    }

    /**
     * Text-only rows: hides the ring, shows the value without a unit and picks the name label by
     * parameter name.
     */
    private void setupOtherContentViewName(@NonNull DeviceInfoElecViewHolder holder, ParaIndex paraIndex) {
        //setup ConstraintLayout
        holder.setupConstraintLayoutPrvGone();
        //电流参数
        holder.elecValueTV.setText(CommonUtils.emptyValue(paraIndex.getValue()));
        holder.elecNameTV.setText(UIUtils.getString(R.string.device_info_name_formater,
                DataNames.getDataName(paraIndex.getName()),
                UIUtils.getString(R.string.unit_electrical)));
        // Voltage shows the voltage unit in its label, and the two current rows use fixed string
        // resources. Those three get a click listener. Any other name shows just its mapped name
        // and stays unclickable.
        switch (paraIndex.getName()) {
            case "Voltage":
                holder.elecNameTV.setText(UIUtils.getString(R.string.device_info_name_formater,
                        DataNames.getDataName(paraIndex.getName()),
                        UIUtils.getString(R.string.unit_voltage)));
                bindViewHolderOnClickListener(holder, paraIndex);
                break;
            case "Left Machine Current":
                if ((paraIndex.getName() == null || paraIndex.getName().length() == 0)) {
                    holder.elecNameTV.setText("");
                } else {
                    holder.elecNameTV.setText(UIUtils.getString(R.string.left_machine_current_unit));
                }
                bindViewHolderOnClickListener(holder, paraIndex);
                break;
            case "Right Machine Current":
                if ((paraIndex.getName() == null || paraIndex.getName().length() == 0)) {
                    holder.elecNameTV.setText("");
                } else {
                    holder.elecNameTV.setText(UIUtils.getString(R.string.right_machine_current_unit));
                }
                bindViewHolderOnClickListener(holder, paraIndex);
                break;
            default:
                holder.elecNameTV.setText(DataNames.getDataName(paraIndex.getName()));
                break;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void _onBindViewHolder(@NonNull DeviceInfoElecViewHolder holder, ParaIndex paraIndex, int position) {
        // The row kind is chosen by parameter name. Any name other than these three falls through
        // to the text-only layout. Only the rows that publish a click set a listener again, so a
        // recycled holder drops the one of the row it showed before.
        holder.itemView.setOnClickListener(null);
        // Setting a listener makes a view clickable, but clearing the listener does not undo that.
        // This explicit reset stops a recycled row from still reacting to touches.
        holder.itemView.setClickable(false);
        // Switching on a String calls its hashCode, so the parameter name must not be null here.
        switch (paraIndex.getName()) {
            case "Right Machine Freezing Capacity":
                // The ring colour tells the progress rows apart: blue for the right machine, white
                // for the left, green for Energy.
                holder.elecValuePRV.setStartEndColor(UIUtils.getColor(R.color.circle_prv_blue));
                holder.elecNameTV.setText(DataNames.getDataName(paraIndex.getName()));
                setupProgressContentView(holder, paraIndex, UIUtils.getString(R.string.unit_percent));
                break;
            case "Left Machine Freezing Capacity":
                holder.elecValuePRV.setStartEndColor(UIUtils.getColor(R.color.circle_prv_white));
                holder.elecNameTV.setText(DataNames.getDataName(paraIndex.getName()));
                setupProgressContentView(holder, paraIndex, UIUtils.getString(R.string.unit_percent));
                break;
            case "Energy":
                holder.elecValuePRV.setStartEndColor(UIUtils.getColor(R.color.circle_prv_green));
                holder.elecNameTV.setText(UIUtils.getString(R.string.device_info_name_formater,
                        DataNames.getDataName(paraIndex.getName()),
                        UIUtils.getString(R.string.unit_electrical_ii)));
                // Energy passes an empty unit because its unit is already part of the name label
                // set just above.
                setupProgressContentView(holder, paraIndex, "");
                bindViewHolderOnClickListener(holder, paraIndex);
                break;
            default:
                setupOtherContentViewName(holder, paraIndex);
        }
    }

    /**
     * The lambda captures the ParaIndex bound at this time. The item list is copied into a new
     * ArrayList when the row is clicked, so subscribers get a snapshot that later list updates do
     * not change.
     */
    private void bindViewHolderOnClickListener(@NonNull DeviceInfoElecViewHolder holder, ParaIndex value) {
        holder.itemView.setOnClickListener(v -> {
            DeviceCategoryClickEvent deviceCategoryClickEvent =
                    new DeviceCategoryClickEvent(Constants.NODE_TYPE_ELECTRICITY)
                            .setClickedPara(value)
                            .setClickedParaList(new ArrayList<>(DeviceInfoElecAdapter.this.getItems()));
            EventBusPublisher.instance().publish(deviceCategoryClickEvent);
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_device_info_elec_item;
    }

    /**
     * The row's root view must be a ConstraintLayout, since both the constructor and the layout
     * methods cast itemView to it.
     */
    class DeviceInfoElecViewHolder extends RecyclerView.ViewHolder {

        TextView elecNameTV;
        TextView elecValueTV;
        CircleProgressView elecValuePRV;
        /**
         * One set per holder, cloned from the inflated layout. Each layout switch changes only the
         * ring's visibility and three connections, then applies the set again.
         */
        ConstraintSet constraintSet = new ConstraintSet();

        DeviceInfoElecViewHolder(View itemView) {
            super(itemView);
            constraintSet.clone((ConstraintLayout) itemView);
            elecNameTV = itemView.findViewById(R.id.elec_name_tv);
            elecValueTV = itemView.findViewById(R.id.elec_value_tv);
            elecValuePRV = itemView.findViewById(R.id.elec_value_prv);
        }

        /**
         * Hides the ring and stacks the two texts: value at the top, name directly under it, each
         * tied to the other.
         */
        void setupConstraintLayoutPrvGone() {
            constraintSet.setVisibility(R.id.elec_value_prv, View.GONE);
            constraintSet.connect(R.id.elec_value_tv, ConstraintSet.TOP, R.id.elec_constraintLayout, ConstraintSet.TOP);
            constraintSet.connect(R.id.elec_value_tv, ConstraintSet.BOTTOM, R.id.elec_name_tv, ConstraintSet.TOP);
            constraintSet.connect(R.id.elec_name_tv, ConstraintSet.TOP, R.id.elec_value_tv, ConstraintSet.BOTTOM);
            constraintSet.applyTo((ConstraintLayout) itemView);
        }

        /**
         * Shows the ring, centres the value text vertically inside it by pinning its top and
         * bottom to the ring, and puts the name below the ring.
         */
        void setupConstraintLayoutPrvVisiable() {
            constraintSet.setVisibility(R.id.elec_value_prv, View.VISIBLE);
            constraintSet.connect(R.id.elec_value_tv, ConstraintSet.TOP, R.id.elec_value_prv, ConstraintSet.TOP);
            constraintSet.connect(R.id.elec_value_tv, ConstraintSet.BOTTOM, R.id.elec_value_prv, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.elec_name_tv, ConstraintSet.TOP, R.id.elec_value_prv, ConstraintSet.BOTTOM);
            constraintSet.applyTo((ConstraintLayout) itemView);
        }
    }
}

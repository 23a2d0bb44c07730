/*
 * Shows temperature parameters as rows with a name, a value and a horizontal bar. The bar's fill
 * shows where the value sits between the expand low and expand high bounds, and it changes with a
 * short animation. The running animator lives in the bar's view tag and is cancelled at the start
 * of each bind. Every row publishes a temperature DeviceCategoryClickEvent when tapped.
 */
package com.zendalix.ac.adapter;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.moos.library.HorizontalProgressView;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.ParaIndex;
import com.zendalix.ac.event.DeviceCategoryClickEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.Constants;
import com.zendalix.ac.utils.DataNames;

import java.util.ArrayList;

public class DeviceInfoTempAdapter extends AbstractRVAdapter<ParaIndex, DeviceInfoTempAdapter.DeviceInfoTempViewHolder> {

    public DeviceInfoTempAdapter() {
        super(new ItemCallback<ParaIndex>() {
            @Override
            public boolean areItemsTheSame(ParaIndex oldItem, ParaIndex newItem) {
                return oldItem.getParaType() == newItem.getParaType() && oldItem.getParaIndex() == newItem.getParaIndex();
            }

            @Override
            public boolean areContentsTheSame(ParaIndex oldItem, ParaIndex newItem) {
                // High and low are compared too, so a change in either rebinds the row even if the
                // value and name stay the same.
                return oldItem.getValue().equals(newItem.getValue())
                        && oldItem.getHigh() == newItem.getHigh()
                        && oldItem.getLow() == newItem.getLow()
                        && oldItem.getName().equals(newItem.getName());
            }
        });
    }

    @NonNull
    @Override
    public DeviceInfoTempViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new DeviceInfoTempViewHolder(itemView);
    }

    @Override
    public void _onBindViewHolder(@NonNull DeviceInfoTempViewHolder holder, ParaIndex paraIndex, int position) {
        // Cancelling first stops the earlier animator's listener from writing to the bar while the
        // new one runs.
        ValueAnimator oldAnim = (ValueAnimator) holder.tempValuePRV.getTag();
        if (oldAnim != null) {
            oldAnim.cancel();
        }

        holder.tempNameTV.setText(DataNames.getDataName(paraIndex.getName()));
        holder.tempValueTV.setText(CommonUtils.emptyValue(paraIndex.getValue()));
        // Fill percent = (value − expandLow) × 100 / (expandHigh − expandLow). With bounds 0 and
        // 50 and a value of 20, the bar animates to 40. Nothing clamps the result: a value outside
        // the bounds gives below 0 or above 100, and equal bounds make the double division yield
        // infinity or NaN.
        final double scale = paraIndex.getExpandHigh() - paraIndex.getExpandLow();
        final double start = paraIndex.getValueD() - paraIndex.getExpandLow();
        // Starting from the bar's current progress lets a recycled holder glide from its previous
        // fill.
        ValueAnimator anim = ValueAnimator.ofFloat(holder.tempValuePRV.getProgress(), (float) (start * 100 / scale));
        anim.setDuration(300).setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(animation -> {
            float progressCurrent = (float) animation.getAnimatedValue();
            holder.tempValuePRV.setProgress(progressCurrent);
        });
        // Stored so the next bind of this holder can find and cancel it.
        holder.tempValuePRV.setTag(anim);
        anim.start();
        bindViewHolderOnClickListener(holder, paraIndex);
    }

    private void bindViewHolderOnClickListener(@NonNull DeviceInfoTempViewHolder holder, ParaIndex value) {
        holder.itemView.setOnClickListener(v -> {
            DeviceCategoryClickEvent deviceCategoryClickEvent =
                    new DeviceCategoryClickEvent(Constants.NODE_TYPE_TEMPERATURE)
                            .setClickedPara(value)
                            .setClickedParaList(new ArrayList<>(DeviceInfoTempAdapter.this.getItems()));
            EventBusPublisher.instance().publish(deviceCategoryClickEvent);
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_device_info_temp_item;
    }

    class DeviceInfoTempViewHolder extends RecyclerView.ViewHolder {

        TextView tempNameTV;
        TextView tempValueTV;
        HorizontalProgressView tempValuePRV;

        DeviceInfoTempViewHolder(View itemView) {
            super(itemView);
            tempNameTV = itemView.findViewById(R.id.temp_name_tv);
            tempValueTV = itemView.findViewById(R.id.temp_value_tv);
            tempValuePRV = itemView.findViewById(R.id.temp_value_pv);
        }
    }
}

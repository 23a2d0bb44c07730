/*
 * Lists vibration measurement groups from ControlTable items. Each row shows an ordinal group
 * name, whether that group has been measured, and a GIF button to start or repeat a measurement.
 * para_info selects the result text and icon, while para_enable and para_note together decide
 * whether the button is active and which icon and label it shows. Pressing the button marks the
 * item as measuring, updates the row at once and publishes a StartVibrMeasureEvent on the event
 * bus.
 */
package com.zendalix.ac.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.ControlTable;
import com.zendalix.ac.event.StartVibrMeasureEvent;
import com.zendalix.ac.utils.CommonUtils;
import com.zendalix.ac.utils.UIUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageButton;

public class VibrMeasureAdapter extends AbstractRVAdapter<ControlTable,VibrMeasureAdapter.VibrMeasureViewHolder>{
    private static final String DRIVE_PARAM_INFO_NOMEASURE = "nomeasure";//未测量
    private static final String DRIVE_PARAM_INFO_MEASURE = "measure";//已测量
    private static final String DRIVE_PARAM_NOTE_DO_MEASURE = "do_measure";//再次测量
    private static final String DRIVE_PARAM_NOTE_MEASURING = "measuring";//正在测量
    private static final String DRIVE_PARAM_NOTE_START_MEASURE = "start_measure";//开始测量

    public VibrMeasureAdapter(){
        super(new ItemCallback<ControlTable>() {
            @Override
            public boolean areItemsTheSame(ControlTable oldItem, ControlTable newItem) {
                // Rows are matched across list updates by control_index alone.
                return oldItem.getControl_index() == newItem.getControl_index();
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_vibr_measure_item;
    }

    @NonNull
    @Override
    public VibrMeasureViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new VibrMeasureViewHolder(itemView);
    }

    @Override
    public void _onBindViewHolder(@NonNull VibrMeasureViewHolder vh, ControlTable controlTable, int position) {
        String index = CommonUtils.getIndexTh(controlTable.getControl_index());
        vh.measureNameTV.setText(UIUtils.getString(R.string.vibr_group_name_formatter,index));

        // para_info must be non-null, because a String switch dereferences it. Any value other
        // than "measure" is shown as unmeasured.
        switch (controlTable.getPara_info()){
            case DRIVE_PARAM_INFO_MEASURE:
                vh.measureResultTV.setText(R.string.vibr_measured_result_txt);
                vh.measureResultIV.setImageResource(R.mipmap.measure_icon);
                break;
            case DRIVE_PARAM_INFO_NOMEASURE:
            default:
                vh.measureResultTV.setText(R.string.vibr_unmeasure_result_txt);
                vh.measureResultIV.setImageResource(R.mipmap.unmeasure_icon);
                break;
        }

        // The button is disabled when para_enable is 0 or a measurement is already running. Its
        // listener is also removed, so a reused row cannot start a second measurement.
        // getPara_note must be non-null here.
        if(controlTable.getPara_enable() == 0 || controlTable.getPara_note().equals(DRIVE_PARAM_NOTE_MEASURING)){
            vh.startMeasureFGIFV.setEnabled(false);
            vh.startMeasureFGIFV.setOnClickListener(null);
        }else {
            vh.startMeasureFGIFV.setEnabled(true);
            // The lambda captures this holder and item, so startMeasure updates the row and the
            // item that were bound together.
            vh.startMeasureFGIFV.setOnClickListener(v -> {
                startMeasure(vh,controlTable);
            });
        }

        // Unknown notes fall through to the start-measure look, so only "do_measure" and
        // "measuring" change the icon and label.
        switch (controlTable.getPara_note()){
            case DRIVE_PARAM_NOTE_DO_MEASURE:
                vh.startMeasureFGIFV.setImageResource(R.mipmap.re_measure_icon);
                vh.startMeasureTV.setText(R.string.vibr_re_measure_btn_txt);
                break;
            case DRIVE_PARAM_NOTE_MEASURING:
                vh.startMeasureFGIFV.setImageResource(R.mipmap.measuring_icon);
                vh.startMeasureTV.setText(R.string.vibr_measuring_btn_txt);
                break;
            case DRIVE_PARAM_NOTE_START_MEASURE:
            default:
                vh.startMeasureFGIFV.setImageResource(R.mipmap.start_measure_icon);
                vh.startMeasureTV.setText(R.string.vibr_start_measure_btn_txt);
                break;
        }

    }

    private void startMeasure(@NonNull VibrMeasureViewHolder vh,@NonNull ControlTable item){
        // Marking the item itself as measuring means a later rebind of this row keeps the button
        // disabled with the measuring icon.
        item.setPara_note(DRIVE_PARAM_NOTE_MEASURING);
        vh.startMeasureFGIFV.setEnabled(false);
        vh.startMeasureFGIFV.setOnClickListener(null);
        vh.startMeasureTV.setText(R.string.vibr_measuring_btn_txt);
        vh.startMeasureFGIFV.setImageResource(R.mipmap.measuring_icon);
        // The cast requires measuring_icon to load as a GifDrawable; a loop count of 0 keeps the
        // measuring animation repeating.
        GifDrawable frgDrawable = (GifDrawable) vh.startMeasureFGIFV.getDrawable();
        frgDrawable.setLoopCount(0);

        // The event carries the same item instance that was just marked as measuring.
        EventBusPublisher.instance().publish(new StartVibrMeasureEvent(item));
    }

    class VibrMeasureViewHolder extends RecyclerView.ViewHolder{
        TextView measureNameTV;
        TextView measureResultTV;
        ImageView measureResultIV;

        TextView startMeasureTV;
        GifImageButton startMeasureFGIFV;
        VibrMeasureViewHolder(View itemView) {
            super(itemView);
            View topLayout = itemView.findViewById(R.id.measure_top_layout);
            measureNameTV = topLayout.findViewById(R.id.measure_name_tv);
            measureResultTV = topLayout.findViewById(R.id.measure_result_tv);
            measureResultIV = topLayout.findViewById(R.id.measure_result_iv);

            View bottomLayout = itemView.findViewById(R.id.measure_bottom_layout);
            startMeasureTV = bottomLayout.findViewById(R.id.star_measure_tv);
            startMeasureFGIFV = bottomLayout.findViewById(R.id.start_measure_btn);
        }
    }
}

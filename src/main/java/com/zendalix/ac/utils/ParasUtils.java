/*
 * Turns the parameter blocks of an AG300 device response into ParaIndex objects, then filters,
 * orders and groups them for display. generateCategoryParaList builds one sorted list for a single
 * category. groupTheDeviceParasInfo builds a DeviceInfoWrap for each non-empty category among
 * temperature, vibration, electricity, pressure and other. Both keep only items whose names appear
 * in fixed name lists, and they use each name's position in that list as its order; the
 * copyToParaIndex overloads do the field copying and parse the threshold strings. Vibration
 * parameters come in triples keyed by para index: (index-1)/3 gives the group and index%3 gives
 * the axis. The remaining helpers map type codes to localized names, classify type codes, and sort
 * or filter lists by para index.
 */
package com.zendalix.ac.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.zendalix.ac.R;
import com.zendalix.ac.bean.DeviceInfoWrap;
import com.zendalix.ac.bean.ParaGroup;
import com.zendalix.ac.bean.ParaIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ParasUtils {

    private static final String TAG = "ParasUtils";


    /**
     * Precondition: info and info.para_list must be non-null, because the loop dereferences
     * para_list directly. Names are matched against OrderingParaNamesHoolder, and an item whose
     * name is not listed is dropped. Temperature and pressure use only the first non-empty block
     * of that type. Electricity merges the voltage, current and PLC blocks into one list.
     */
    public static List<ParaIndex> generateCategoryParaList(int field,AG300Response.OneDeviceParasInfo info){
        // Stays null until a matching non-empty block is found, so the caller gets null rather
        // than an empty list when the device reports no such block.
        List<ParaIndex> paraIndexList = null;
        // Counts only non-empty voltage, current or PLC blocks, because empty blocks never reach
        // this branch.
        int elecCount = 0;
        for (AG300Response.DeviceOneParasInfo deviceInfo : info.para_list){
            if (deviceInfo.list != null && !deviceInfo.list.isEmpty()){

                if (field == Constants.NODE_TYPE_TEMPERATURE && deviceInfo.para_type == Constants.NODE_TYPE_TEMPERATURE){//温度
                    paraIndexList = new ArrayList<>();
                    for (AG300Response.DeviceOneParasInfoItem item:deviceInfo.list){
                        ParaIndex paraindex = copyToParaIndex(deviceInfo.para_type,item);

                        // indexOf returns -1 for an unlisted name, which excludes the item. For
                        // example, "Cooling Water Exit Temperature" gets order 1.
                        int order = OrderingParaNamesHoolder.TempNodeNamesList.indexOf(paraindex.getName());
                        if(order >=0 ) {
                            paraindex.setOrder(order);
                            paraIndexList.add(paraindex);
                        }
                    }


                    // Stops the scan, so any later temperature block is ignored.
                    break;
                }else if (field == Constants.NODE_TYPE_ELECTRICITY && (deviceInfo.para_type == Constants.NODE_TYPE_VOLTAGE || deviceInfo.para_type== Constants.NODE_TYPE_CURRENT || deviceInfo.para_type == Constants.NODE_TYPE_PLC)){//功耗
                    // A single list is shared by all voltage, current and PLC blocks, so it is
                    // created only on the first of them.
                    if(paraIndexList == null) {
                        paraIndexList = new ArrayList<>();
                    }
                    for (AG300Response.DeviceOneParasInfoItem item:deviceInfo.list){
                        ParaIndex paraindex = copyToParaIndex(deviceInfo.para_type,item);
                        int subIndex = OrderingParaNamesHoolder.ElecNodeNamesList.indexOf(paraindex.getName());

                        if(subIndex >= 0) {
                            paraindex.setOrder(subIndex);
                            paraIndexList.add(paraindex);
                        }
                    }

                    elecCount++;
                    // Stops after the third such block. For example, if blocks arrive as voltage,
                    // current, PLC, voltage, the last voltage block is never read.
                    if(elecCount == 3){
                        break;
                    }
                }else if (field == Constants.NODE_TYPE_PRESSURE && deviceInfo.para_type == Constants.NODE_TYPE_PRESSURE) {//压力

                    paraIndexList = new ArrayList<>();
                    for (AG300Response.DeviceOneParasInfoItem item : deviceInfo.list) {
                        ParaIndex paraindex = copyToParaIndex(deviceInfo.para_type, item);

                        int ptype = OrderingParaNamesHoolder.PressNodeNamesList.indexOf(paraindex.getName());
                        if (ptype >= 0) {
                            paraindex.setOrder(ptype);
                            paraIndexList.add(paraindex);
                        }
                    }

                    break;
                }

            }
        }

        // Sorts by ParaIndex's natural ordering, applied to the order values set above.
        if(paraIndexList != null && !paraIndexList.isEmpty()){
            Collections.sort(paraIndexList);
        }

        return paraIndexList;
    }


    /**
     * 空调设备返回数据处理，归类
     * @param info detail info
     */
    public static List<DeviceInfoWrap> groupTheDeviceParasInfo(AG300Response.OneDeviceParasInfo info) {
        // Returns null only when there are no blocks. Otherwise it returns a list, which is empty
        // if every item was filtered out. info itself must be non-null.
        if(info.para_list == null || info.para_list.isEmpty())
            return null;

        // There are five possible groups, each added at most once, always in the order
        // temperature, vibration, electricity, pressure, other.
        List<DeviceInfoWrap> wrapList = new ArrayList<>(5);
        // temp and vibr are replaced by each new block of their type, so the last non-empty block
        // wins. elec, press and other accumulate across blocks.
        List<ParaIndex> temp = null;
        List<ParaGroup> vibr = null;
        List<ParaIndex> elec = null;
        List<ParaIndex> press = null;
        List<ParaIndex> other=null;
        for (AG300Response.DeviceOneParasInfo deviceInfo : info.para_list){

            if (deviceInfo.list != null && !deviceInfo.list.isEmpty()) {
                if (deviceInfo.para_type == Constants.NODE_TYPE_TEMPERATURE) {//温度

                    // Starts at the most negative double so the first reading sets both max and
                    // min.
                    double max = -Double.MAX_VALUE;
                    double min = Double.MAX_VALUE;
                    temp = new ArrayList<>();
                    for (AG300Response.DeviceOneParasInfoItem item : deviceInfo.list){
                        // max and min are taken over every item in the block, including items the
                        // name filter drops below.
                        ParaIndex paraIndex = copyToParaIndex(deviceInfo.para_type, item);
                        if(max < paraIndex.getValueD())
                            max = paraIndex.getValueD();
                        if(min > paraIndex.getValueD())
                            min = paraIndex.getValueD();
                        int order = CategoryOrderingParaNamesHolder.TempNodeNamesList.indexOf(paraIndex.getName());
                        if (order >= 0) {
                            paraIndex.setOrder(order);
                            temp.add(paraIndex);
                        }
                    }

                    // Keeps the range non-zero when all readings are equal. For example, a single
                    // reading of 25.0 gives low 25 and high 26.
                    if(max <= min) {
                        max = min+1;
                    }
                    // Overwrites the high and low parsed from the server with the block's shared
                    // range, so all kept temperature items share one scale.
                    for (ParaIndex item : temp){
                        item.setHigh(max);
                        item.setLow(min);
                    }

                } else if (deviceInfo.para_type == Constants.NODE_TYPE_VIBRATION) {//振动

                    // Keyed by group id, so the three axes of one sensor gather in the same
                    // ParaGroup.
                    SparseArray<ParaGroup> groupSparseArray = new SparseArray<>();
                    for (AG300Response.DeviceOneParasInfoItem item : deviceInfo.list) {
                        ParaIndex vibr1 = copyToParaIndex(deviceInfo.para_type, item);

                        // Integer division puts indexes 1–3 in group 0, 4–6 in group 1, and so on.
                        int groupId = (vibr1.getParaIndex()-1)/3;
                        ParaGroup paraGroup = groupSparseArray.get(groupId);
                        if(paraGroup == null){
                            paraGroup = new ParaGroup(groupId);
                            groupSparseArray.put(groupId,paraGroup);
                        }

                        // Remainder 1 is X, 2 is Y and 0 is Z. For example, index 5 is the Y axis
                        // of group 1.
                        switch (vibr1.getParaIndex() % 3){
                            case 0:
                                paraGroup.setZParaIndex(vibr1);
                                break;
                            case 1:
                                paraGroup.setXParaIndex(vibr1);
                                break;
                            case 2:
                                paraGroup.setYParaIndex(vibr1);
                                break;
                        }
                    }

                    // valueAt walks the keys in ascending order, so the groups are collected in
                    // group id order.
                    vibr = new ArrayList<>(groupSparseArray.size());
                    for (int index = 0, size = groupSparseArray.size(); index<size; index++){
                        vibr.add(groupSparseArray.valueAt(index));
                    }

                } else if (deviceInfo.para_type == Constants.NODE_TYPE_VOLTAGE || deviceInfo.para_type == Constants.NODE_TYPE_CURRENT || deviceInfo.para_type == Constants.NODE_TYPE_PLC) {//功耗或者PLC

                    // Shared across voltage, current and PLC blocks, so items from all of them
                    // land in one electricity list.
                    if(elec == null)
                        elec = new ArrayList<>();

                    for (AG300Response.DeviceOneParasInfoItem item : deviceInfo.list) {
                        ParaIndex paraIndex = copyToParaIndex(deviceInfo.para_type, item);
                        // A listed name goes to elec whatever the block type. Unlisted PLC items
                        // fall through to other, and unlisted voltage or current items are
                        // dropped.
                        int type = CategoryOrderingParaNamesHolder.ElecNodeNamesList.indexOf(paraIndex.getName());

                        if (type >= 0) {

                            paraIndex.setOrder(type);
                            elec.add(paraIndex);
                        }else if(deviceInfo.para_type == Constants.NODE_TYPE_PLC){

                            // Created lazily, so other stays null unless some PLC item misses the
                            // electricity list.
                            if(other == null)
                                other = new ArrayList<>();

                            int subType = CategoryOrderingParaNamesHolder.OtehrNodeNamesList.indexOf(paraIndex.getName());
                            if(subType >= 0){
                                paraIndex.setOrder(subType);
                            }else {
                                // unknown names go to the end
                                paraIndex.setOrder(1000);
                            }
                            other.add(paraIndex);
                        }
                    }

                } else if (deviceInfo.para_type == Constants.NODE_TYPE_PRESSURE) {
                    // Unlike temperature here, and unlike pressure in generateCategoryParaList,
                    // every pressure block is accumulated.
                    if(press == null)
                        press = new ArrayList<>();

                    for (AG300Response.DeviceOneParasInfoItem item : deviceInfo.list) {
                        ParaIndex paraIndex = copyToParaIndex(deviceInfo.para_type, item);
                        int ptype = CategoryOrderingParaNamesHolder.PressNodeNamesList.indexOf(paraIndex.getName());
                        if (ptype >= 0) {
                            paraIndex.setOrder(ptype);
                            press.add(paraIndex);
                        }
                    }
                }
            }
        }

        // Each category is sorted and wrapped only if it is non-empty, which keeps empty sections
        // out of the result.
        if(temp != null && !temp.isEmpty()){
            Collections.sort(temp);
            wrapList.add(new DeviceInfoWrap(Constants.NODE_TYPE_TEMPERATURE, temp));
        }

        if(vibr != null && !vibr.isEmpty()){
            // Sorted with ParaGroup's own natural ordering, not ParaIndex's.
            Collections.sort(vibr);
            wrapList.add(new DeviceInfoWrap(Constants.NODE_TYPE_VIBRATION, vibr));
        }

        if(elec != null && !elec.isEmpty()){
            Collections.sort(elec);
            // Wrapped under the electricity category code rather than the voltage, current or PLC
            // type codes of its source blocks.
            wrapList.add(new DeviceInfoWrap(Constants.NODE_TYPE_ELECTRICITY, elec));
        }

        if(press != null && !press.isEmpty()){
            Collections.sort(press);
            wrapList.add(new DeviceInfoWrap(Constants.NODE_TYPE_PRESSURE, press));
        }


        if(other != null && !other.isEmpty()){
            Collections.sort(other);
            wrapList.add(new DeviceInfoWrap(Constants.NODE_TYPE_OTHER, other));
        }

        return wrapList;
    }


    /**
     * 振动设备批量数据转换
     */
    public static ArrayList<ParaIndex> copyToParaIndex(AG300Response.DeviceOneParasInfo vibrInfo
        , List<AG300Response.DeviceOneParasInfoItem> vibrItemInfo){
        // Returns null if either argument is null. Every item gets the block's para_type, and null
        // entries are skipped because the single-item overload returns null for them.
        if(vibrInfo == null || vibrItemInfo == null){
            return null;
        }
        ArrayList<ParaIndex> paraIndexLinkedList = new ArrayList<>();
        for (AG300Response.DeviceOneParasInfoItem itemInfo : vibrItemInfo){
            ParaIndex index = copyToParaIndex(vibrInfo.para_type,itemInfo);
            if(index != null){
                paraIndexLinkedList.add(index);
            }
        }
        return paraIndexLinkedList;
    }

    /**
     * 设备普通参数
     */
    public static ParaIndex copyToParaIndex(int parentType, AG300Response.DeviceOneParasInfoItem itemInfo){
        if(itemInfo == null){
            return null;
        }
        // Copies the identity fields; the threshold strings are parsed separately below.
        ParaIndex index = new ParaIndex(parentType, itemInfo.para_index, itemInfo.name, itemInfo.attribute);
        index.setValue(itemInfo.value);

        // Each parse has its own try because Double.parseDouble throws on null or non-numeric
        // text. A bad field leaves only its own setter uncalled, so ParaIndex keeps that default
        // while the other fields are still read.
        try {
            index.setHigh(Double.parseDouble(itemInfo.high));
        }catch (Exception e){

        }
        try {
            index.setHighWarn(Double.parseDouble(itemInfo.limit));
        }catch (Exception e){

        }
        try {
            index.setHighEarlyWarn(Double.parseDouble(itemInfo.early_warning));
        }catch (Exception e){

        }

        try {
            index.setLow(Double.parseDouble(itemInfo.low));
        }catch (Exception e){

        }

        try {
            index.setLowWarn(Double.parseDouble(itemInfo.down_limit));
        }catch (Exception e){

        }
        try {
            index.setLowEarlyWarn(Double.parseDouble(itemInfo.down_early_warning));
        }catch (Exception e){

        }

        // Only this overload copies url; the alarm-item overload below does not set it.
        index.setUrl(itemInfo.url);
        return index;
    }

    /**
     * 设备普通参数 与报警相关数据转换
     */
    public static ParaIndex copyToParaIndex(int parentType, AG300Response.OneDeviceParaInfoItem alarmItemInfo){
        // Same conversion for alarm items: null gives null, and each threshold is parsed
        // independently.
        if(alarmItemInfo == null){
            return null;
        }
        ParaIndex index = new ParaIndex(parentType, alarmItemInfo.para_index, alarmItemInfo.name, alarmItemInfo.attribute);
        index.setValue(alarmItemInfo.value);

        try {
            index.setHigh(Double.parseDouble(alarmItemInfo.high));
        }catch (Exception e){

        }
        try {
            index.setHighWarn(Double.parseDouble(alarmItemInfo.limit));
        }catch (Exception e){

        }
        try {
            index.setHighEarlyWarn(Double.parseDouble(alarmItemInfo.early_warning));
        }catch (Exception e){

        }

        try {
            index.setLow(Double.parseDouble(alarmItemInfo.low));
        }catch (Exception e){

        }

        try {
            index.setLowWarn(Double.parseDouble(alarmItemInfo.down_limit));
        }catch (Exception e){

        }
        try {
            index.setLowEarlyWarn(Double.parseDouble(alarmItemInfo.down_early_warning));
        }catch (Exception e){

        }
        return index;
    }

    /**
     * Returns 1 for X, 2 for Y and 0 for Z, the same mapping groupTheDeviceParasInfo uses.
     */
    public static int getVibrAxis(ParaIndex info){
        return info.getParaIndex() % 3;
    }


    public static boolean isVibrXAxis(ParaIndex paraIndex){
        return paraIndex.getParaIndex() % 3 == 1;
    }


    public static boolean isVibrYAxis(ParaIndex paraIndex){
        return paraIndex.getParaIndex() % 3 == 2;
    }


    public static boolean isVibrZAxis(ParaIndex paraIndex){
        return paraIndex.getParaIndex() % 3 == 0;
    }


    /**
     * True for the last index of each triple (3, 6, 9, …), the same test as isVibrZAxis.
     */
    public static boolean isVibrXYZAxis(ParaIndex paraIndex){
        return paraIndex.getParaIndex() % 3 == 0;
    }


    /**
     * Returns null, not an empty list, for null or empty input.
     */
    public static LinkedList<ParaIndex> convertToLinkedList(List<ParaIndex> source){
        if(source == null || source.isEmpty()){
            return null;
        }
        return new LinkedList<>(source);
    }

    /**
     * Sorts the caller's list in place by ascending para index, then buckets it into triples by
     * (index-1)/3. For example, indexes 4, 1, 5 become {0: [1], 1: [4, 5]}. Returns null for null
     * or empty input.
     */
    public static SparseArray<List<ParaIndex>> getGroupedParaIndexs(List<ParaIndex> source){
        if(source == null || source.isEmpty()){
            return null;
        }
        Collections.sort(source, new Comparator<ParaIndex>() {
            @Override
            public int compare(ParaIndex o1, ParaIndex o2) {
                int v1 = o1.getParaIndex();
                int v2 = o2.getParaIndex();
                return v1 < v2 ? -1 : (v1 == v2 ? 0 : 1);
            }
        });

        SparseArray<List<ParaIndex>> result = new SparseArray<>();
        for (ParaIndex index : source){
            int groupIndex = (index.getParaIndex()-1)/3;
            List<ParaIndex> itemList = result.get(groupIndex);
            if(itemList == null){
                itemList = new ArrayList<>();
                result.put(groupIndex, itemList);
            }
            itemList.add(index);
        }
        return result;
    }

    /**
     * Also sorts the caller's list in place by para index. The kurtosis, FFT and acceleration-FFT
     * filters keep only the flagged items, and any other filter value keeps everything.
     */
    public static List<ParaIndex> getTargetParaIndexs(List<ParaIndex> source, int filter){
        if(source == null || source.isEmpty()){
            return null;
        }

        Collections.sort(source, new Comparator<ParaIndex>() {
            @Override
            public int compare(ParaIndex o1, ParaIndex o2) {
                int v1 = o1.getParaIndex();
                int v2 = o2.getParaIndex();
                return v1 < v2 ? -1 : (v1 == v2 ? 0 : 1);
            }
        });

        List<ParaIndex> result = new ArrayList<>();
        for (ParaIndex index : source){
            switch (filter) {
                case Constants.NODE_TYPE_KURTOSIS:
                    if(index.isKurtosis()){
                        result.add(index);
                    }
                    break;
                case Constants.NODE_TYPE_FFT:
                    if(index.isFft()){
                        result.add(index);
                    }
                    break;
                case Constants.NODE_TYPE_ACCELE_FFT:
                    if(index.isAccfft()){
                        result.add(index);
                    }
                    break;
                default:
                    result.add(index);
                    break;
            }
        }
        return result;
    }



    /**
     * Uses the para type, not the para index, as the overload below requires.
     */
    public static String getNodeName(ParaIndex para){
        return getNodeName(para.getParaType());
    }
    /**
     * Notice: this type code almost is ParaIndex's ParaType, if you use "getParaIndex" will return error result
     * @param type ParaType
     */
    public static String getNodeName(int type){
        // Each name is read from string resources through UIUtils, and an unknown type returns an
        // empty string.
        switch (type){
            case Constants.NODE_TYPE_TEMPERATURE:
                return UIUtils.getString(R.string.node_name_temperature);
            case Constants.NODE_TYPE_VIBRATION:
                return UIUtils.getString(R.string.node_name_vibration);
            case Constants.NODE_TYPE_VOLTAGE:
                return UIUtils.getString(R.string.node_name_voltage);
            case Constants.NODE_TYPE_CURRENT:
                return UIUtils.getString(R.string.node_name_current);
            case Constants.NODE_TYPE_FACTOR:
                return UIUtils.getString(R.string.node_name_factor);
            case Constants.NODE_TYPE_POWER:
                return UIUtils.getString(R.string.node_name_power);
            case Constants.NODE_TYPE_DI:
                return UIUtils.getString(R.string.node_name_di);
            case Constants.NODE_TYPE_RPM:
                return UIUtils.getString(R.string.node_name_rpm);
            case Constants.NODE_TYPE_TM:
                return UIUtils.getString(R.string.node_name_tm);
            case Constants.NODE_TYPE_ROTOR:
                return UIUtils.getString(R.string.node_name_rotor);
            case Constants.NODE_TYPE_AIR_GAP:
                return UIUtils.getString(R.string.node_name_air_gap);
            case Constants.NODE_TYPE_KURTOSIS:
                return UIUtils.getString(R.string.node_name_kurtosis);
            case Constants.NODE_TYPE_FFT:
                return UIUtils.getString(R.string.node_name_fft);
            case Constants.NODE_TYPE_ACCELE_FFT:
                return UIUtils.getString(R.string.node_name_accelefft);
            case Constants.NODE_TYPE_PRESSURE:
                return UIUtils.getString(R.string.node_name_pressure);
            case Constants.NODE_TYPE_PLC:
                return UIUtils.getString(R.string.node_name_plc);
            default:
                return "";
        }
    }


    /**
     * 设备参数名称，如果服务端为空，使用本地定义的综合名称
     */
    public static String getParaName(ParaIndex paraIndex){
        // A null argument gives an empty string rather than the generic type name.
        if(paraIndex == null){
            return "";
        }
        return getParaName(paraIndex.getParaType(), paraIndex.getName());
    }

    public static String getParaName(int type, String name){
        // TextUtils.isEmpty covers both null and "". The fallback may still be "" when the type is
        // unknown to getNodeName.
        if(TextUtils.isEmpty(name)) {
            return getNodeName(type);
        }
        return name;
    }

    /**
     * Maps the alarm's node_type and node_index to the para type and index; no thresholds or value
     * are copied.
     */
    public static ParaIndex convertToParaIndex(AG300Response.AlarmInfoItem item){
        if(item == null){
            return null;
        }
        // Uses the three-argument ParaIndex constructor, so only type, index and name are set.
        return new ParaIndex(item.node_type, item.node_index, item.name);
    }

    public static ParaIndex convertToParaIndex(AG300Response.QueryFFTData item){
        if(item == null){
            return null;
        }
        return new ParaIndex(item.para_type, item.para_index, item.name);
    }

    public static boolean isTemp(int paraType){
        return paraType == Constants.NODE_TYPE_TEMPERATURE;
    }

    public static boolean isVibr(int paraType){
        return paraType == Constants.NODE_TYPE_VIBRATION;
    }

    public static boolean isDi(int paraType){
        return paraType == Constants.NODE_TYPE_DI;
    }


    /**
     * Accepts six type codes; PLC, DI and pressure return false here even though
     * groupTheDeviceParasInfo groups PLC with electricity.
     */
    public static boolean isElec(int paraType){
        switch (paraType){
            case Constants.NODE_TYPE_VOLTAGE://电压
            case Constants.NODE_TYPE_CURRENT://电流
            case Constants.NODE_TYPE_FACTOR://功率因素
            case Constants.NODE_TYPE_POWER://单因子功率
            case Constants.NODE_TYPE_RPM://转速
            case Constants.NODE_TYPE_TM://油温
                return true;
            default:
                return false;
        }
    }

    /**
     * Accepts exactly the same six type codes as isElec.
     */
    public static boolean isElecInstant(int paraType){
        switch (paraType){
            case Constants.NODE_TYPE_VOLTAGE://电压
            case Constants.NODE_TYPE_CURRENT://电流
            case Constants.NODE_TYPE_FACTOR://功率因素
            case Constants.NODE_TYPE_POWER://单因子功率
            case Constants.NODE_TYPE_RPM://转速
            case Constants.NODE_TYPE_TM://油温
                return true;
            default:
                return false;
        }
    }


    /**
     * Public name lists used by generateCategoryParaList. A name's position is its sort order, and
     * server names must match these strings exactly because indexOf compares with equals.
     */
    public static class OrderingParaNamesHoolder {

        public static final List<String> TempNodeNamesList = Arrays.asList(
                "Ice Water Exit Temperature",//冷冻水出口温度
                "Cooling Water Exit Temperature",//冷却水出口温度
                "Left Machine Spit Out Temperature",//左机吐出温度
                "Ice Water Entry Temperature",//冷冻水进口温度
                "Cooling Water Entry Temperature",//冷却水进口温度
                "Right Machine Spit Out Temperature"//右机吐出温度
        );

        public static final List<String> ElecNodeNamesList = Arrays.asList(
                "Voltage",//电压
                "Left Machine Current",//左机电流
                "Right Machine Current",//右机电流
                "Energy"//能耗
        );

        public static final List<String> PressNodeNamesList = Arrays.asList(
                "Left Machine High Pressure",//左机高压
                "Left Machine Low Pressure",//左机低压
                "Right Machine High Pressure",//右机高压
                "Right Machine Low Pressure"//右机低压
        );
    }

    /**
     * Private name lists used only by groupTheDeviceParasInfo. Their order differs from the other
     * holder: "Ice Water Entry Temperature" has order 1 here but 3 there.
     */
    public static class CategoryOrderingParaNamesHolder{

        private static final List<String> TempNodeNamesList = Arrays.asList(
                "Ice Water Exit Temperature",//冷冻水出口温度
                "Ice Water Entry Temperature",//冷冻水进口温度
                "Cooling Water Exit Temperature",//冷却水出口温度
                "Cooling Water Entry Temperature",//冷却水进口温度
                "Left Machine Spit Out Temperature",//左机吐出温度
                "Right Machine Spit Out Temperature"//右机吐出温度
        );

        /**
         * The two freezing-capacity names come first, so "Energy" has order 2 here but 3 in
         * OrderingParaNamesHoolder.
         */
        private static final List<String> ElecNodeNamesList = Arrays.asList(
                "Left Machine Freezing Capacity",//左机净制冷量
                "Right Machine Freezing Capacity",//右机净制冷量
                "Energy",//能耗
                "Voltage",//电压
                "Left Machine Current",//左机电流
                "Right Machine Current"//右机电流
        );

        private static final List<String> PressNodeNamesList = Arrays.asList(
                "Left Machine High Pressure",//左机高压
                "Left Machine Low Pressure",//左机低压
                "Right Machine High Pressure",//右机高压
                "Right Machine Low Pressure"//右机低压
        );


        /**
         * Gives the order for PLC items that are not electricity items; names missing from this
         * list are given order 1000.
         */
        private static final List<String> OtehrNodeNamesList = Arrays.asList(
                "Left Machine Total Work Hour",//左机 总工作小时数
                "Right Machine Total Work Hour",//右机 总工作小时数
                "Left Machine Total Startup Times",//左机总开停机次数
                "Right Machine Total Startup Times",//右机总开停机次数
                "Left Machine Loading And Unloading Status",//左机加减载状态
                "Right Machine Loading And Unloading Status"//	右机加减载状态
        );


    }


}

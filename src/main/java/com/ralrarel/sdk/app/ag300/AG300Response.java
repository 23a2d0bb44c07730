/*
 * Turns a reply or event command code into a response object that parses its JSON body.
 * processResponse picks a nested response class by code and builds it with the account address.
 * The constructor hands the address and the class's own code to AbstractResponse, and setData
 * fills one public field through GsonUtil.toObj. The remaining nested classes mirror the JSON of
 * those bodies, and a few of them are also Parcelable so screens can receive them in Intents.
 */
package com.ralrarel.sdk.app.ag300;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only constants, the factory method and nested types; it keeps no instance state.
 */
public class AG300Response {

    /**
     * ACK codes: each is the command code from AG300Command plus 0x4000. Only the codes handled in
     * processResponse have a response class; the others are listed so both sides use one table.
     */
    public final static short ACK_IDP_TO_MFCB_QUERY_DEVICE_LIST = 0x5500;
    public final static short ACK_IDP_TO_MFCB_QUERY_PARA_STATUS = 0x5501;
    public final static short ACK_IDP_TO_MFCB_QUERY_ALARM_HISTORY = 0x5502;
    public final static short ACK_IDP_TO_MFCB_QUERY_POWER_HISTORY = 0x5503;
    public final static short ACK_IDP_TO_MFCB_QUERY_DEVICE_PARA = 0x5504;
    /**
     * Of the ACK codes, 0x5505, 0x5506, 0x5510 to 0x5516, 0x5518 and 0x5519 have no case in
     * processResponse, so a reply carrying one of them yields null.
     */
    public final static short ACK_IDP_TO_MFCB_DEVICE_REPORT_VERSION = 0x5505;
    public final static short ACK_IDP_TO_MFCB_QUERY_LAST_ALARM_INFO = 0x5506;
    public final static short ACK_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO = 0x5507;
    public final static short ACK_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS = 0x5508;
    public final static short ACK_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS = 0x5509;
    public final static short ACK_IDP_TO_MFCB_QUERY_DEVICE_STATUS_NOTIFY_TIME = 0x5510;
    public final static short ACK_IDP_TO_MFCB_SET_DEVICE_STATUS_NOTIFY_TIME = 0x5511;
    public final static short ACK_IDP_TO_MFCB_SET_DO_ACTION = 0x5512;
    public final static short ACK_IDP_TO_MFCB_QUERY_DEVICE_MAINTENANCE_INFO = 0x5513;
    public final static short ACK_IDP_TO_MFCB_QUERY_PARA_SUPPORT_INFO = 0x5514;
    public final static short ACK_IDP_TO_MFCB_QUERY_WORK_DAY = 0x5515;
    public final static short ACK_IDP_TO_MFCB_QUERY_PARA_TABLE = 0x5516;
    public final static short ACK_IDP_TO_MFCB_QUERY_CONTROL_TABLE = 0x5517;
    public final static short ACK_IDP_TO_MFCB_APP_CONTROL = 0x5518;
    public final static short ACK_IDP_TO_MFCB_QUERY_WORKING_INFO = 0x5519;
    public final static short ACK_IDP_TO_MFCB_QUERY_FFT_DATA = 0x551A;
    public final static short ACK_IDP_TO_MFCB_QUERY_DATA_STATUS = 0x551B;

    /**
     * Events the device sends on its own (no request), JSON bodies like the ACKs.
     */
    public final static short EVT_MFCB_TO_IDP_REPORT_ALARM_INFO = (short) 0x9500;
    /**
     * Every event code is above Short.MAX_VALUE (0x7FFF), so the cast wraps it: 0x9501 is stored
     * as -27391. A cmd read as a signed short still matches the case label, because both hold the
     * same 16 bits.
     */
    public final static short EVT_MFCB_TO_IDP_SYNC_EGW_INFO = (short) 0x9501;
    public final static short EVT_MFCB_TO_IDP_SYNC_EGW_RESULT = (short) 0x9502;

    /**
     * Returns null for every cmd without a response class, so callers must check the result.
     * address is the account the reply came from.
     */
    public static AbstractResponse processResponse(@NonNull String address, short cmd) {
        // Each matching case builds a new object, so every reply gets its own response, and its
        // data field stays null until setData runs.
        switch (cmd) {
            case ACK_IDP_TO_MFCB_QUERY_DEVICE_LIST:
                return new PPQueryAllDeviceListACK(address);
            case ACK_IDP_TO_MFCB_QUERY_PARA_STATUS:
                return new PPQueryOneDeviceParaStatusACK(address);
            case ACK_IDP_TO_MFCB_QUERY_ALARM_HISTORY:
                return new PPQueryAlarmHistoryInfoACK(address);
            case ACK_IDP_TO_MFCB_QUERY_POWER_HISTORY:
                return new PPQueryPowerHistoryInfoACK(address);
            case ACK_IDP_TO_MFCB_QUERY_DEVICE_PARA:
                return new PPQueryOneDeviceParasInfoACK(address);
            case ACK_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO:
                return new PPQueryFAEContactInfoACK(address);
            case ACK_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS:
                return new PPQueryAlarmNotifyStatusACK(address);
            case ACK_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS:
                return new PPSetAlarmNotifyStatusACK(address);
            case ACK_IDP_TO_MFCB_QUERY_CONTROL_TABLE:
                return new PPQueryControlTableACK(address);
            case ACK_IDP_TO_MFCB_QUERY_FFT_DATA:
                return new PPQueryFFTDataACK(address);
            case ACK_IDP_TO_MFCB_QUERY_DATA_STATUS:
                return new PPQueryDataStatusACK(address);
            case EVT_MFCB_TO_IDP_REPORT_ALARM_INFO:
                return new PPEventReportAlarmInfoACK(address);
            case EVT_MFCB_TO_IDP_SYNC_EGW_INFO:
                return new PPEventSyncEGWInfoACK(address);
            case EVT_MFCB_TO_IDP_SYNC_EGW_RESULT:
                return new PPEventSyncEGWResultACK(address);
            // This catches both the listed ACK codes that have no class and any code that is not
            // in the table.
            default:
                return null;
        }
    }

    ////////////////////////////////////// ACKs and events //////////////////////////////////////

    public static class PPQueryAllDeviceListACK extends AbstractResponse {
        /**
         * Stays null until setData runs; after that it holds whatever GsonUtil.toObj returned, and
         * setData checks that for null itself.
         */
        public AllDeviceList allDeviceList = null;

        public PPQueryAllDeviceListACK(String address) {
            // Passes this class's own code to AbstractResponse, which ties the object to the code
            // that processResponse chose it by.
            super(address, ACK_IDP_TO_MFCB_QUERY_DEVICE_LIST);
        }

        /**
         * A device without an address key gets the account address, because the app compares
         * device addresses without a null check.
         */
        @Override
        public void setData(byte[] bytes) throws Exception {
            // If GsonUtil.toObj throws, the exception leaves setData, which declares throws
            // Exception, and the field keeps its previous value.
            allDeviceList = GsonUtil.toObj(AllDeviceList.class, bytes);
            // Either the root or its list may be missing from the JSON; in both cases no address
            // is filled in and no error is raised.
            if (allDeviceList != null && allDeviceList.device_list != null) {
                for (DeviceDetailInfo device : allDeviceList.device_list) {
                    // Null entries are skipped and left in the list. An address that is present,
                    // even an empty one, is kept as sent.
                    if (device != null && device.address == null) {
                        device.address = getAddress();
                    }
                }
            }
        }
    }

    /**
     * Reply to ACK_IDP_TO_MFCB_QUERY_PARA_STATUS; the whole body becomes one OneDeviceParaStatus.
     */
    public static class PPQueryOneDeviceParaStatusACK extends AbstractResponse {
        public OneDeviceParaStatus oneDeviceParaStatus = null;

        public PPQueryOneDeviceParaStatusACK(String address) {
            super(address, ACK_IDP_TO_MFCB_QUERY_PARA_STATUS);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            // A plain parse with nothing done afterwards, unlike the device list and the alarm
            // event, which fill in missing addresses.
            oneDeviceParaStatus = GsonUtil.toObj(OneDeviceParaStatus.class, bytes);
        }
    }

    /**
     * Reply to ACK_IDP_TO_MFCB_QUERY_ALARM_HISTORY; the body is one AlarmHistoryInfo for a single
     * device_type and device_index.
     */
    public static class PPQueryAlarmHistoryInfoACK extends AbstractResponse {
        public AlarmHistoryInfo allAlarmHistoryInfo = null;

        public PPQueryAlarmHistoryInfoACK(String address) {
            super(address, ACK_IDP_TO_MFCB_QUERY_ALARM_HISTORY);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            allAlarmHistoryInfo = GsonUtil.toObj(AlarmHistoryInfo.class, bytes);
        }
    }

    /**
     * Reply to ACK_IDP_TO_MFCB_QUERY_POWER_HISTORY; the body parses into one PowerHistoryInfo.
     */
    public static class PPQueryPowerHistoryInfoACK extends AbstractResponse {
        public PowerHistoryInfo powerHistoryInfo = null;

        public PPQueryPowerHistoryInfoACK(String address) {
            super(address, ACK_IDP_TO_MFCB_QUERY_POWER_HISTORY);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            powerHistoryInfo = GsonUtil.toObj(PowerHistoryInfo.class, bytes);
        }
    }

    /**
     * Reply to ACK_IDP_TO_MFCB_QUERY_DEVICE_PARA; it holds the parameter groups of one device.
     */
    public static class PPQueryOneDeviceParasInfoACK extends AbstractResponse {
        public OneDeviceParasInfo deviceParasInfo = null;

        public PPQueryOneDeviceParasInfoACK(String address) {
            super(address, ACK_IDP_TO_MFCB_QUERY_DEVICE_PARA);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            deviceParasInfo = GsonUtil.toObj(OneDeviceParasInfo.class, bytes);
        }
    }

    /**
     * Reply to ACK_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO; its items can be passed on as Parcelables.
     */
    public static class PPQueryFAEContactInfoACK extends AbstractResponse {
        public FAEContactInfos contactInfos = null;

        public PPQueryFAEContactInfoACK(String address) {
            super(address, ACK_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            contactInfos = GsonUtil.toObj(FAEContactInfos.class, bytes);
        }
    }

    /**
     * Reply to the query of the two alarm notify flags.
     */
    public static class PPQueryAlarmNotifyStatusACK extends AbstractResponse {
        public AlarmNotifyStatusInfo alarmNotifyStatusInfo = null;

        public PPQueryAlarmNotifyStatusACK(String address) {
            super(address, ACK_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            alarmNotifyStatusInfo = GsonUtil.toObj(AlarmNotifyStatusInfo.class, bytes);
        }
    }

    /**
     * Reply to the set command, parsed into the subclass, which has the same two flags.
     */
    public static class PPSetAlarmNotifyStatusACK extends AbstractResponse {
        public SetAlarmNotifyStatusInfo setAlarmNotifyStatusInfo = null;

        public PPSetAlarmNotifyStatusACK(String address) {
            super(address, ACK_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            setAlarmNotifyStatusInfo = GsonUtil.toObj(SetAlarmNotifyStatusInfo.class, bytes);
        }
    }

    /**
     * Reply to ACK_IDP_TO_MFCB_QUERY_CONTROL_TABLE; the body parses into one
     * QueryControlTableInfo.
     */
    public static class PPQueryControlTableACK extends AbstractResponse {
        public QueryControlTableInfo controlTableInfo = null;

        public PPQueryControlTableACK(String address) {
            super(address, ACK_IDP_TO_MFCB_QUERY_CONTROL_TABLE);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            controlTableInfo = GsonUtil.toObj(QueryControlTableInfo.class, bytes);
        }
    }

    /**
     * Reply to ACK_IDP_TO_MFCB_QUERY_FFT_DATA, holding the spectrum of one parameter.
     */
    public static class PPQueryFFTDataACK extends AbstractResponse {
        public QueryFFTData fftData = null;

        public PPQueryFFTDataACK(String address) {
            super(address, ACK_IDP_TO_MFCB_QUERY_FFT_DATA);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            fftData = GsonUtil.toObj(QueryFFTData.class, bytes);
        }
    }

    /**
     * Reply to ACK_IDP_TO_MFCB_QUERY_DATA_STATUS, holding a list of named data states.
     */
    public static class PPQueryDataStatusACK extends AbstractResponse {
        public DataStatusInfo dataStatusInfo = null;

        public PPQueryDataStatusACK(String address) {
            super(address, ACK_IDP_TO_MFCB_QUERY_DATA_STATUS);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            dataStatusInfo = GsonUtil.toObj(DataStatusInfo.class, bytes);
        }
    }

    /**
     * Unrequested alarm report; it is built by processResponse like the ACKs, but from an event
     * code.
     */
    public static class PPEventReportAlarmInfoACK extends AbstractResponse {
        public AlarmEventInfo alarmEventInfo = null;

        public PPEventReportAlarmInfoACK(String address) {
            super(address, EVT_MFCB_TO_IDP_REPORT_ALARM_INFO);
        }

        /**
         * An alarm without an address key gets the account address, as device list entries do.
         */
        @Override
        public void setData(byte[] bytes) throws Exception {
            alarmEventInfo = GsonUtil.toObj(AlarmEventInfo.class, bytes);
            // The null check covers a body that parsed to null. An address that is present in the
            // JSON is left as sent.
            if (alarmEventInfo != null && alarmEventInfo.address == null) {
                alarmEventInfo.address = getAddress();
            }
        }
    }

    /**
     * Event carrying gateway sync information; its body parses into a class with no fields.
     */
    public static class PPEventSyncEGWInfoACK extends AbstractResponse {
        public NotifyEventSyncEGWInfo notifyEventInfo = null;

        public PPEventSyncEGWInfoACK(String address) {
            super(address, EVT_MFCB_TO_IDP_SYNC_EGW_INFO);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            // The target class declares no fields, so any JSON object body gives an empty instance
            // whatever its keys.
            notifyEventInfo = GsonUtil.toObj(NotifyEventSyncEGWInfo.class, bytes);
        }
    }

    /**
     * Event with the outcome of a gateway sync, carried in one int.
     */
    public static class PPEventSyncEGWResultACK extends AbstractResponse {
        public NotifyEventSyncEGWResult notifyEventResult = null;

        public PPEventSyncEGWResultACK(String address) {
            super(address, EVT_MFCB_TO_IDP_SYNC_EGW_RESULT);
        }

        @Override
        public void setData(byte[] bytes) throws Exception {
            notifyEventResult = GsonUtil.toObj(NotifyEventSyncEGWResult.class, bytes);
        }
    }

    ///////////////////////////////////////// device list /////////////////////////////////////////

    /**
     * Root of the device list reply. Field names must match the JSON keys.
     */
    public static class AllDeviceList implements Serializable {
        /**
         * Fixed at 1 so a serialized copy stays readable while the fields stay compatible; an
         * incompatible change to the fields means changing this value.
         */
        private static final long serialVersionUID = 1L;

        @Expose
        public List<DeviceDetailInfo> device_list;
    }

    /**
     * One device of an account. Also Parcelable, because screens receive it in Intent extras.
     * address is the account address; control_point is only carried from an alarm to the screen
     * it opens, so it is kept as text.
     */
    public static class DeviceDetailInfo implements Serializable, Parcelable {
        private static final long serialVersionUID = 1L;

        /**
         * Does not always come from the JSON: the device list reply fills it with the account
         * address when the key is missing.
         */
        @Expose
        public String address;
        @Expose
        public int type;
        @Expose
        public int index;
        @Expose
        public String name;
        @Expose
        public String control_point;
        @Expose
        public int alarm_status;
        /**
         * The items define value equality, so List.equals on two of these lists compares their
         * contents in order.
         */
        @Expose
        public List<DeviceNodesCountItem> count_list;
        /**
         * The items define value equality too, so a change in one status makes the two lists
         * unequal.
         */
        @Expose
        public List<DeviceStatusItem> status_list;
        /**
         * DeviceDetailInfoItem keeps Object's identity equals, so two lists built by separate
         * parses never compare equal unless both are empty.
         */
        @Expose
        public List<DeviceDetailInfoItem> info_list;

        /**
         * Gson can build the object through this no-arg constructor when it reads JSON.
         */
        public DeviceDetailInfo() {
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written into the Parcel.
            return 0;
        }

        /**
         * Write order must match the read order in DeviceDetailInfo(Parcel). List items travel as
         * Serializable values; a null list stays null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null and readString gives null back, so null strings survive the
            // round trip.
            dest.writeString(address);
            dest.writeInt(type);
            dest.writeInt(index);
            dest.writeString(name);
            dest.writeString(control_point);
            dest.writeInt(alarm_status);
            // Every item goes through writeValue, which throws for a value it cannot write, so the
            // item classes must stay Serializable.
            dest.writeList(count_list);
            dest.writeList(status_list);
            dest.writeList(info_list);
        }

        /**
         * Android finds this public static field by its name when it unparcels, so the name
         * CREATOR must not change.
         */
        public static final Creator<DeviceDetailInfo> CREATOR = new Creator<DeviceDetailInfo>() {

            @Override
            public DeviceDetailInfo createFromParcel(Parcel source) {
                return new DeviceDetailInfo(source);
            }

            @Override
            public DeviceDetailInfo[] newArray(int size) {
                // Only allocates the array; every entry starts as null.
                return new DeviceDetailInfo[size];
            }
        };

        @SuppressWarnings("unchecked")
        protected DeviceDetailInfo(Parcel source) {
            // This class's loader can resolve the nested item classes, which readArrayList needs
            // to deserialize them.
            ClassLoader loader = DeviceDetailInfo.class.getClassLoader();
            address = source.readString();
            type = source.readInt();
            index = source.readInt();
            name = source.readString();
            control_point = source.readString();
            alarm_status = source.readInt();
            // readArrayList returns a raw ArrayList, which is why the unchecked warning is
            // suppressed. It returns null when a null list was written, and otherwise an ArrayList
            // whatever List type went in.
            count_list = source.readArrayList(loader);
            status_list = source.readArrayList(loader);
            info_list = source.readArrayList(loader);
        }
    }

    /**
     * Compared by value, because the device list screen compares whole lists to spot changes.
     */
    public static class DeviceNodesCountItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int para_type;
        @Expose
        public int para_count;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // instanceof also accepts subclasses and rejects null, so equals(null) returns false.
            if (!(o instanceof DeviceNodesCountItem)) {
                return false;
            }
            DeviceNodesCountItem other = (DeviceNodesCountItem) o;
            return para_type == other.para_type && para_count == other.para_count;
        }

        @Override
        public int hashCode() {
            // Agrees with equals, since equal pairs give equal hashes. Example: para_type 2 and
            // para_count 5 give 31*2+5 = 67. Large values wrap around in int arithmetic, which is
            // harmless for a hash.
            return 31 * para_type + para_count;
        }
    }

    /**
     * Compared by value, because the device list screen compares whole lists to spot changes.
     */
    public static class DeviceStatusItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public String para_name;
        @Expose
        public int para_status;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DeviceStatusItem)) {
                return false;
            }
            DeviceStatusItem other = (DeviceStatusItem) o;
            // The name is compared without risking a null dereference: two null names are equal,
            // while a null name and a non-null name are not.
            return para_status == other.para_status
                    && (para_name == null ? other.para_name == null : para_name.equals(other.para_name));
        }

        @Override
        public int hashCode() {
            // A null name counts as 0. Example: a null name with para_status 3 gives 31*0+3 = 3.
            return 31 * (para_name == null ? 0 : para_name.hashCode()) + para_status;
        }
    }

    /**
     * A label and its text, with no equality of its own.
     */
    public static class DeviceDetailInfoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public String info_name;
        @Expose
        public String info;
    }

    ////////////////////////////////////// device parameters //////////////////////////////////////

    public static class OneDeviceParasInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int device_type;
        @Expose
        public int device_index;
        /**
         * One group for each para_type, and each group holds its own list of items.
         */
        @Expose
        public List<DeviceOneParasInfo> para_list;
    }

    public static class DeviceOneParasInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int para_type;
        @Expose
        public List<DeviceOneParasInfoItem> list;
    }

    /**
     * A parameter's value and limits, as the device parameters and the parameter status replies both carry them.
     */
    public static class ParaValueLimitsItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int para_index;
        @Expose
        public String name;
        @Expose
        public String attribute;
        /**
         * The value and every limit are strings as sent, so a caller must parse them before
         * comparing them as numbers.
         */
        @Expose
        public String value;
        @Expose
        public String high;
        @Expose
        public String limit;
        @Expose
        public String early_warning;
        @Expose
        public String low;
        @Expose
        public String down_limit;
        @Expose
        public String down_early_warning;
    }

    /**
     * Adds url to the shared value and limit fields; Gson also fills fields inherited from the
     * superclass.
     */
    public static class DeviceOneParasInfoItem extends ParaValueLimitsItem {
        private static final long serialVersionUID = 1L;

        @Expose
        public String url;
    }

    //////////////////////////////////////// parameter status ////////////////////////////////////////

    public static class OneDeviceParaStatus implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int device_type;
        @Expose
        public int device_index;
        @Expose
        public int para_type;
        @Expose
        public int period_type;
        /**
         * The items extend the shared value and limit fields with a statistics series.
         */
        @Expose
        public List<OneDeviceParaInfoItem> para_list;
    }

    public static class OneDeviceParaInfoItem extends ParaValueLimitsItem {
        private static final long serialVersionUID = 1L;

        /**
         * Each point pairs a date string with a value string, both kept exactly as received.
         */
        @Expose
        public List<OneDeviceStatisticsItem> statistics;
    }

    public static class OneDeviceStatisticsItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public String date;
        @Expose
        public String value;
    }

    ///////////////////////////////////////// power history /////////////////////////////////////////

    public static class PowerHistoryInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int device_type;
        @Expose
        public int device_index;
        @Expose
        public int type;
        @Expose
        public int number;
        /**
         * The items pair a power string with a date string, both left unparsed.
         */
        @Expose
        public List<PowerHistoryInfoItem> power_history_list;
    }

    public static class PowerHistoryInfoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public String power;
        @Expose
        public String date;
    }

    ////////////////////////////////////////// FFT data //////////////////////////////////////////

    public static class QueryFFTData implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int device_type;
        @Expose
        public int device_index;
        @Expose
        public int para_type;
        @Expose
        public int para_index;
        @Expose
        public String name;
        /**
         * Gson matches the key FFT_data to this field name case-sensitively, as it does for Hz
         * below.
         */
        @Expose
        public List<QueryFFTDataItem> FFT_data;
    }

    public static class QueryFFTDataItem implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * A float, unlike the string values elsewhere, so Gson converts a JSON number here, and a
         * value that is not numeric makes the parse fail.
         */
        @Expose
        public float Hz;
        @Expose
        public String value;
    }

    ///////////////////////////////////////// control table /////////////////////////////////////////

    public static class QueryControlTableInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int device_type;
        @Expose
        public int device_index;
        /**
         * Each entry has a control_index, a control_type string and its own list of parameters.
         */
        @Expose
        public List<ControlTableInfoItem> control_list;
    }

    public static class ControlTableInfoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int control_index;
        @Expose
        public String control_type;
        @Expose
        public List<ControlInfoItem> para_list;
    }

    public static class ControlInfoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public String para_name;
        @Expose
        public String para_value;
        @Expose
        public String para_unit;
        @Expose
        public String para_info;
        @Expose
        public String para_note;
        @Expose
        public int para_status;
        /**
         * para_status, para_enable and switch_type are ints, while the name, value, unit, info and
         * note fields stay strings.
         */
        @Expose
        public int para_enable;
        @Expose
        public int switch_type;
    }

    ////////////////////////////////////////// alarms //////////////////////////////////////////

    public static class AlarmHistoryInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int device_type;
        @Expose
        public int device_index;
        /**
         * One entry per alarm, with its time, value and limit kept as strings.
         */
        @Expose
        public List<AlarmHistoryInfoItem> alarm_history;
    }

    public static class AlarmHistoryInfoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int index;
        @Expose
        public int node_type;
        @Expose
        public String name;
        @Expose
        public int alarm_status;
        @Expose
        public String time;
        @Expose
        public String alarm_value;
        @Expose
        public String limit;
    }

    /**
     * No reply carries this type; the app only converts it for display.
     */
    public static class AlarmInfoItem implements Serializable {
        /**
         * Has node_index where the history item has index.
         */
        private static final long serialVersionUID = 1L;

        @Expose
        public int node_type;
        @Expose
        public int node_index;
        @Expose
        public String name;
    }

    /**
     * An alarm the device reports on its own. Also Parcelable, because the alarm screen receives
     * it in an Intent extra. address is the account address.
     */
    public static class AlarmEventInfo implements Serializable, Parcelable {
        private static final long serialVersionUID = 1L;

        @Expose
        public String name;
        @Expose
        public int node_type;
        @Expose
        public int alarm_status;
        @Expose
        public String device_name;
        @Expose
        public String address;
        @Expose
        public int device_type;
        @Expose
        public int device_index;
        @Expose
        public String control_point;

        public AlarmEventInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must match the read order in AlarmEventInfo(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Strings and ints are interleaved, so changing the order on one side only would shift
            // every later read onto the wrong field.
            dest.writeString(name);
            dest.writeInt(node_type);
            dest.writeInt(alarm_status);
            dest.writeString(device_name);
            dest.writeString(address);
            dest.writeInt(device_type);
            dest.writeInt(device_index);
            dest.writeString(control_point);
        }

        public static final Creator<AlarmEventInfo> CREATOR = new Creator<AlarmEventInfo>() {

            @Override
            public AlarmEventInfo createFromParcel(Parcel source) {
                return new AlarmEventInfo(source);
            }

            @Override
            public AlarmEventInfo[] newArray(int size) {
                return new AlarmEventInfo[size];
            }
        };

        /**
         * Reads in exactly the order written. With no lists to read, no class loader is needed.
         */
        protected AlarmEventInfo(Parcel source) {
            name = source.readString();
            node_type = source.readInt();
            alarm_status = source.readInt();
            device_name = source.readString();
            address = source.readString();
            device_type = source.readInt();
            device_index = source.readInt();
            control_point = source.readString();
        }
    }

    ////////////////////////////////////////// contacts //////////////////////////////////////////

    public static class FAEContactInfos implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int device_type;
        @Expose
        public int device_index;
        /**
         * Declared as ArrayList, which is the type Intent.putParcelableArrayListExtra accepts.
         */
        @Expose
        public ArrayList<FAEContactInfoItem> contact_info;
    }

    /**
     * type 1 is a contact, 2 a maintenance number. Also Parcelable, because the contacts screen
     * receives a list of them in an Intent extra.
     */
    public static class FAEContactInfoItem implements Serializable, Parcelable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int type;
        @Expose
        public String name;
        @Expose
        public String number;

        public FAEContactInfoItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must match the read order in FAEContactInfoItem(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the reads in FAEContactInfoItem(Parcel): the int first, then
            // the two strings.
            dest.writeInt(type);
            dest.writeString(name);
            dest.writeString(number);
        }

        public static final Creator<FAEContactInfoItem> CREATOR = new Creator<FAEContactInfoItem>() {

            @Override
            public FAEContactInfoItem createFromParcel(Parcel source) {
                return new FAEContactInfoItem(source);
            }

            @Override
            public FAEContactInfoItem[] newArray(int size) {
                return new FAEContactInfoItem[size];
            }
        };

        protected FAEContactInfoItem(Parcel source) {
            type = source.readInt();
            name = source.readString();
            number = source.readString();
        }
    }

    ////////////////////////////////////////// data status //////////////////////////////////////////

    public static class DataStatusInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int device_type;
        @Expose
        public int device_index;
        /**
         * Each item pairs a data_name with an int data_status.
         */
        @Expose
        public List<DataStatusInfoItem> data_list;
    }

    public static class DataStatusInfoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public String data_name;
        @Expose
        public int data_status;
    }

    ///////////////////////////////////////// notify settings /////////////////////////////////////////

    /**
     * "1" on, "0" off.
     */
    public static class AlarmNotifyStatusInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Strings rather than booleans: Gson stores any JSON string here unchanged, so a value
         * other than "1" or "0" passes through as it is.
         */
        @Expose
        public String vibration;
        @Expose
        public String PLC;
    }

    /**
     * The set command's reply: the same flags.
     */
    public static class SetAlarmNotifyStatusInfo extends AlarmNotifyStatusInfo {
        /**
         * The subclass declares its own serialVersionUID, because Java serialization checks each
         * class in the chain separately.
         */
        private static final long serialVersionUID = 1L;
    }

    ///////////////////////////////////////// gateway time sync /////////////////////////////////////////

    /**
     * The app only checks that this event carried a body, so no field is read.
     */
    public static class NotifyEventSyncEGWInfo implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    /**
     * result 0: sync running, 1: sync done.
     */
    public static class NotifyEventSyncEGWResult implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Any other value is stored as it is, since Gson does no range check on this int.
         */
        @Expose
        public int result;
    }
}

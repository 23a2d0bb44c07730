/*
 * Defines the request objects for one device family. Each nested class extends AbstractCommand and
 * passes the server address plus one fixed command code, from the constants at the bottom, to the
 * super constructor. Callers construct a command, fill in its public fields and hand it to the
 * sending code. When the Gson instance is built with excludeFieldsWithoutExposeAnnotation, only
 * the @Expose fields are serialized, and their Java names become the JSON keys. Int fields left
 * unset hold 0 and String fields hold null, which is why the section comments ask for 0 as the
 * default.
 */
package com.ralrarel.sdk.app.ag300;

import com.google.gson.annotations.Expose;
import com.ralrarel.sdk.core.protocol.AbstractCommand;

public class AG300Command {

    private static final String TAG = "processAG300Command";

    /////////////////////////////////// 查询设备列表 &缺省请设置 0////////////////////////

    public static class PPQueryDeviceListCMD extends AbstractCommand {

        /**
         * Every constructor here follows this pattern: serverAddr and one CMD_IDP_TO_MFCB code go
         * to AbstractCommand. The command code is therefore fixed by the class and cannot be
         * chosen by the caller.
         */
        public PPQueryDeviceListCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_DEVICE_LIST);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

        @Expose
        public int info_list;// 0 ：设备信息；  1：参数状态

        @Expose
        public int alarm_flag;// 查询参数报警状态：0：设备正常；  1：设备告警；  2：设备停机
    }

    /////////////////////////// 查询参数状态 /////////////////////////////////

    public static class PPQueryParaStatusCMD extends AbstractCommand {

        /**
         * Same layout as the list query plus parameter and period selectors, sent with the
         * parameter-status code.
         */
        public PPQueryParaStatusCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_PARA_STATUS);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

        @Expose
        public int para_index;//参数序号   如设备不支持该参数序号，将给出错误提示

        @Expose
        public int period_type;// 周期类型

        @Expose
        public String period_date;

        @Expose
        public int multiple_type;// 倍数 当前 0

        @Expose
        public int para_type;// 参数类型  1：实时值     2：平均值     3：方均根值   4：峰峰值

    }

    //////////////////////////// 查询报警记录 &缺省请设置 0 ////////////////////////

    public static class PPQueryAlarmHistoryCMD extends AbstractCommand {

        public PPQueryAlarmHistoryCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

        /**
         * Left at 0, this requests all alarm records.
         */
        @Expose
        public int alarm_type;// 0：查询所有报警记录；  1：查询告警记录；  2：查询停机记录
    }

    ////////////////////////// 查询掉电记录 缺省 0 ///////////////////////////

    public static class PPQueryPowerHistoryCMD extends AbstractCommand {

        public PPQueryPowerHistoryCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_POWER_HISTORY);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

        /**
         * The selector's meaning continues in the comment below; 0 queries by time and 1 by
         * sequence number.
         */
        @Expose
        public int type;// 0：按时间查询；
        // 1：按序号查询
        @Expose
        public int number;// 查询指定类型的近 number 条记录

    }

    public static class PPCheckVersionCMD extends AbstractCommand {

        /**
         * Unlike most commands here, it has no device fields and carries only a version string,
         * which is null unless set. Its code is declared last among the constants.
         */
        public PPCheckVersionCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_DEVICE_REPORT_VERSION);
        }

        @Expose
        public String version;// 版本号

    }

    public static class PPQueryDeviceParasCMD extends AbstractCommand {

        public PPQueryDeviceParasCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_DEVICE_PARA);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

        /**
         * 0 is both the all-parameters selector and the unset default.
         */
        @Expose
        public int para_type;// 0：查询所有参数；

    }

    /////////////////////////// 查询最近报警信息 缺省 0 /////////////////////////////

    public static class PPQueryLastAlarmInfoCMD extends AbstractCommand {

        public PPQueryLastAlarmInfoCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_LAST_ALARM_INFO);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

        /**
         * Chooses how many of the most recent records come back, combined with the filter in
         * alarm_type.
         */
        @Expose
        public int history_index;//  按序号查询 最近 history_index 条记录

        @Expose
        public int alarm_type;//  0：查询所有报警信息；  1：查询告警信息；   2：查询停机信息
    }

    //////////////////////////// 查询 FAE 联系信息 ///////////////////////////////

    public static class PPQueryFAEContactInfoCMD extends AbstractCommand {

        /**
         * Carries only the two device fields.
         */
        public PPQueryFAEContactInfoCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5
    }

    //////////////////////// 查询报警通知策略 ////////////////////////////

    public static class PPQueryAlarmNotifyStatusCMD extends AbstractCommand {

        /**
         * Declares no fields of its own, so only what AbstractCommand holds is sent with this
         * code.
         */
        public PPQueryAlarmNotifyStatusCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS);
        }

    }

    ////////////////////////////////// 设置报警通知策略 //////////////////////////

    public static class PPSetAlarmNotifyStatusCMD extends AbstractCommand {

        /**
         * Holds one int setting per monitored category. Primitive fields are always written, so
         * every category left unset is sent as 0.
         */
        public PPSetAlarmNotifyStatusCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS);
        }

        @Expose
        public int vibration; //振动

        @Expose
        public int temperature;  //温度

        @Expose
        public int pressure;  //压力

        @Expose
        public int voltage;  //电压

        @Expose
        public int current;  //电流

        @Expose
        public int air_gap;   //气隙

        @Expose
        public int kurtosis;  //峭度

        @Expose
        public int inverter_control;  //变频控制

        @Expose
        public int inverter_warning;  //变频告警

        @Expose
        public int inverter_alarm;  //变频报警

        @Expose
        public int plc;  //plc

        @Expose
        public int di;  //DI

        @Expose
        public int FFT;  //FFT

    }

    //////////////////////////////// 查询设备状态横幅通告信息  //////////////////////////////////////////

    public static class PPQueryDeviceStatusNotifyTimeCMD extends AbstractCommand {

        public PPQueryDeviceStatusNotifyTimeCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_DEVICE_STATUS_NOTIFY_TIME);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

    }

    //////////////////////////////// 设置设备状态横幅通告信息  //////////////////////////////////////////


    public static class PPSetDeviceStatusNotifyTimeCMD extends AbstractCommand {

        public PPSetDeviceStatusNotifyTimeCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_SET_DEVICE_STATUS_NOTIFY_TIME);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

        /**
         * Selects one of ten notice slots, and action then decides whether that slot is set or
         * deleted.
         */
        @Expose
        public int index;// 通告序号 ： 0 - 9

        @Expose
        public int action;// 0： 设置； 1:  删除

        @Expose
        public int valid;// 0 解除状态  1：有效状态

        @Expose
        public String time;

        /**
         * Declared as a String although its comment lists numeric values, so it must be set as
         * text such as "1".
         */
        @Expose
        public String repeat;//  1：事件发生时生效     2：常供状态生效


    }


    //////////////////////////////////// 控制通道动作 ////////////////////////////////////////////////////////

    public static class PPSetDOActionCMD extends AbstractCommand {

        /**
         * Switches a control output. Left at 0, action means release.
         */
        public PPSetDOActionCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_SET_DO_ACTION);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号 0 - 5

        @Expose
        public int action;// 动作 ： 1：吸合     0 ： 释放


        @Expose
        public String account;// 客户帐号


        @Expose
        public String password;// 密码

    }

    /////////////////////// 查询规定维护建议 ////////////////////////////////


    public static class PPQuerySuggestMaintenanceCMD extends AbstractCommand {

        public PPQuerySuggestMaintenanceCMD(String serverAddr) {
            // Sent with the QUERY_WORK_DAY code, not a maintenance-named one.
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_WORK_DAY);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5
    }

    /////////////////////////// 查询预维护信息 ///////////////////////////////////////

    public static class PPQueryPreMaintenanceCMD extends AbstractCommand {

        /**
         * Declares no fields and uses the device-maintenance-info code.
         */
        public PPQueryPreMaintenanceCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_DEVICE_MAINTENANCE_INFO);
        }

    }

    /////////////////// 查询计算参数支持表////////////////////////////////////////////

    public static class PPQueryParamSupportInfoCMD extends AbstractCommand {

        /**
         * This query and the two table queries below carry only the device fields and differ only
         * in their command code.
         */
        public PPQueryParamSupportInfoCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_PARA_SUPPORT_INFO);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

    }

    /////////////////// 查询计算参数数据表////////////////////////////////////////////

    public static class PPQueryParamTableCMD extends AbstractCommand {

        public PPQueryParamTableCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_PARA_TABLE);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

    }

    /////////////////// 查询控制通道数据表////////////////////////////////////////////

    public static class PPQueryControlTableCMD extends AbstractCommand {

        public PPQueryControlTableCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_CONTROL_TABLE);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

    }

    /////////////////// APP 控制表////////////////////////////////////////////

    public static class PPProcessAPPControlCMD extends AbstractCommand {

        /**
         * Pairs a control-table index with a value. The value is a String, so its format is left
         * to the caller.
         */
        public PPProcessAPPControlCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_APP_CONTROL);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

        @Expose
        public int control_index;// 控制表序号

        @Expose
        public String control_value;// 控制表值

    }

    /////////////////////////////// 查询FFT数据 /////////////////////////////

    public static class PPQueryFFTDataCMD extends AbstractCommand {

        /**
         * Selects FFT data by parameter type and index. alarm_time is free text and is null unless
         * set.
         */
        public PPQueryFFTDataCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_FFT_DATA);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

        @Expose
        public int para_type;

        @Expose
        public int para_index;

        @Expose
        public String alarm_time;
    }

    //////////////////////////////// 查询工况参数 ///////////////////////////////////////

    public static class PPQueryWorkingInfoCMD extends AbstractCommand {

        /**
         * Carries only the device fields, like the status-data query that follows.
         */
        public PPQueryWorkingInfoCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_WORKING_INFO);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5
    }

    //////////////////// 查询状态参数数据 ///////////////////////////////////////////

    public static class PPQueryDataStatusCMD extends AbstractCommand {

        public PPQueryDataStatusCMD(String serverAddr) {
            super(serverAddr, CMD_IDP_TO_MFCB_QUERY_DATA_STATUS);
        }

        @Expose
        public int device_type;// 设备型号 MFC1000 动态库为  1；

        @Expose
        public int device_index;// 序号  0 - 5

    }

    /**
     * CMD_IDP_TO_MFCB 命令定义
     */

    public final static short CMD_IDP_TO_MFCB_QUERY_DEVICE_LIST = 0x1500;// 查询设备列表

    /**
     * The codes are shorts in the 0x15xx range, one distinct code per nested class. Because the
     * values are hex, the codes jump from 0x1509 to 0x1510. 0x1513–0x1515, 0x1519–0x151A and
     * 0x1505 are declared out of numeric order, so look them up by name rather than by position.
     */
    public final static short CMD_IDP_TO_MFCB_QUERY_PARA_STATUS = 0x1501; // 查询参数状态

    public final static short CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY = 0x1502;  // 查询报警记录

    public final static short CMD_IDP_TO_MFCB_QUERY_POWER_HISTORY = 0x1503;  // 查询掉电记录

    public final static short CMD_IDP_TO_MFCB_QUERY_DEVICE_PARA = 0x1504;

    public final static short CMD_IDP_TO_MFCB_QUERY_LAST_ALARM_INFO = 0x1506;
    public final static short CMD_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO = 0x1507;
    public final static short CMD_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS = 0x1508;
    public final static short CMD_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS = 0x1509;
    public final static short CMD_IDP_TO_MFCB_QUERY_DEVICE_STATUS_NOTIFY_TIME = 0x1510;
    public final static short CMD_IDP_TO_MFCB_SET_DEVICE_STATUS_NOTIFY_TIME = 0x1511;
    public final static short CMD_IDP_TO_MFCB_SET_DO_ACTION = 0x1512;
    public final static short CMD_IDP_TO_MFCB_QUERY_WORK_DAY = 0x1515;
    public final static short CMD_IDP_TO_MFCB_QUERY_DEVICE_MAINTENANCE_INFO = 0x1513;
    public final static short CMD_IDP_TO_MFCB_QUERY_PARA_SUPPORT_INFO = 0x1514;
    public final static short CMD_IDP_TO_MFCB_QUERY_PARA_TABLE = 0x1516;
    public final static short CMD_IDP_TO_MFCB_QUERY_CONTROL_TABLE = 0x1517;
    public final static short CMD_IDP_TO_MFCB_APP_CONTROL = 0x1518;
    public final static short CMD_IDP_TO_MFCB_QUERY_FFT_DATA = 0x151A;
    public final static short CMD_IDP_TO_MFCB_QUERY_WORKING_INFO = 0x1519;
    public final static short CMD_IDP_TO_MFCB_QUERY_DATA_STATUS = 0x151B;
    public final static short CMD_IDP_TO_MFCB_DEVICE_REPORT_VERSION = 0x1505;// 版本上传
}

/*
 * Holds compile-time constants shared across the app: storage paths for the log file and its zip,
 * numeric codes for device states, device types, node types, statistic periods, contact and
 * warning types, and string keys used to pass values between screens. Nothing here is computed at
 * call time except the base directory, which is resolved from external storage when the class is
 * first loaded, and the log paths built from it.
 */
package com.zendalix.ac.utils;

import android.os.Environment;

import java.io.File;

/**
 * Description : 常量类，定义程序中的常量，主要被其他类全局使用 <br>
 */
public class Constants {

    /**本应用的客户号*/
    public static final int TECO_AC_CUSTOMER_ID = 8;

    /**是否开启JPush，true-开启，false-关闭*/
    public static final boolean ENABLEJPUSH = false;

    /**
     * 基础目录：外部存储/tecoac
     */
    public static final String TECOAC_BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar
            + "tecoac";

    /**
     * 日志压缩包密码
     */
    public static final String LOG_ZIP_FILE_PWD = "LOG_ZIP_PASSWORD_PLACEHOLDER";

    /**
     * 日志文件名称(logger.log)
     */
    public static final String LOG_FILE_PATH = TECOAC_BASE_DIR + File.separatorChar
            + "logger.log";

    /**
     * Built on the same base directory as the log file, so both files end up side by side in one
     * folder.
     */
    public static final String LOG_ZIP_FILE_PATH = TECOAC_BASE_DIR + File.separatorChar
            + "logger.zip";


    /**正常*/
    public static final int DEVICE_NORMAL = 0;

    /**警告*/
    public static final int DEVICE_WARNING = 1;

    /**停机*/
    public static final int DEVICE_STOP = 2;

    /**提早警告*/
    public static final int DEVICE_EARLY_WARNING = 3;

    /**异常*/
    public static final int DEVICE_ABNORMAL = 4;
    /**跳动告警**/
    public static final int DEVICE_JUMP_WARNING = 5;
    /**跌落告警**/
    public static final int DEVICE_FALL_WARNING = 6;

    /**默认设备类型*/
    public static final int DEVICE_TYPE_Default = 0x0;

    /**设备所有类型*/
    public static final int DEVICE_TYPE_ALL = 0x0;

    /**设备电机类型*/
    public static final int DEVICE_TYPE_MOTOR = 0x1;

    /**设备电源类型*/
    public static final int DEVICE_TYPE_POWER = 0x2;

    /**设备驱动器类型*/
    public static final int DEVICE_TYPE_DRIVE = 0x3;

    /**AC类型*/
    public static final int DEVICE_TYPE_AC = 0x4;


    /**
     * 节点数据分析类型，加速度(所有轴)
     */
    public static final int NODE_TYPE_ACCELE_FFT = 30;

    /**
     * 节点数据分析类型，加速度
     */
    public static final int VIBR_X_AXIS = 0x1;//x轴
    /**
     * The X and Y axis codes are 0x1 and 0x2; the Z code and the all-axes code below both use 0x0.
     */
    public static final int VIBR_Y_AXIS = 0x2;//y轴
    /**
     * Sharing 0x0 with VIBR_XYZ_AXIS means a comparison against either constant matches both.
     */
    public static final int VIBR_Z_AXIS = 0x0;//z轴
    /**
     * Code that must tell a single Z axis from all axes cannot do it from this value alone.
     */
    public static final int VIBR_XYZ_AXIS = 0x0;//所有轴

    /**
     * 加速度FFT误差
     */
    public static final int ACCELE_FFT_MISTAKE = 250;

    /**
     * 节点数据分析类型，X,Y,Z共3个振动节点
     */
    public static final int VIBR_NODES_NUM = 3;


    /**
     * 节点数据分析类型，峭度
     */
    public static final int NODE_TYPE_KURTOSIS = 27;

    /**
     * 节点数据分析类型，包络或频谱
     */
    public static final int NODE_TYPE_FFT = 28;


    /**
     * 节点数据分析类型，振动
     */
    public static final int NODE_TYPE_VIBRATION = 2;
    //------------------------ 节点类型 --------------------------
    public static final int NODE_TYPE_TEMPERATURE = 1;          // 节点类型-温度
    /**
     * Node type codes are not contiguous: vibration is 2 above, rotor 10, air gap 11, pressure 31,
     * PLC 32, and electricity and other sit far apart at 152 and 153.
     */
    public static final int NODE_TYPE_VOLTAGE = 3;              // 节点类型-电压：V
    public static final int NODE_TYPE_CURRENT = 4;              // 节点类型-电流：A
    public static final int NODE_TYPE_FACTOR = 5;               // 节点类型-功率因数
    public static final int NODE_TYPE_POWER = 6;                // 节点类型-能耗：kwh
    public static final int NODE_TYPE_DI = 7;                   // 节点类型-数字量
    /**
     * Speed readings have their own code, separate from the rotor code 10 further down.
     */
    public static final int NODE_TYPE_RPM = 8;                  // 节点类型-转速：r/min
    public static final int NODE_TYPE_TM = 9;                   // 节点类型-T/m
    public static final int NODE_TYPE_AIR_GAP = 11;             // 节点类型-空隙/气隙
    /**
     * Declared between 11 and 10, so the order of declarations here does not follow the numeric
     * order.
     */
    public static final int NODE_TYPE_ELECTRICITY = 152;        // 节点类型-electricity：A
    public static final int NODE_TYPE_ROTOR = 10;               // 节点类型-转子
    /**
     * Pressure sits near the analysis types 27, 28 and 30 rather than among the small sensor
     * codes.
     */
    public static final int NODE_TYPE_PRESSURE = 31;
    public static final int NODE_TYPE_OTHER = 153;              // 节点类型-其他
    public static final int NODE_TYPE_PLC = 32;                 //PLC


    // 统计
    public final static int StatisticsType_Second = 0x0;// 秒级统计
    /**
     * Statistic periods run 0 to 3 from seconds to weeks, in order of rising length.
     */
    public final static int StatisticsType_Minute = 0x1;// 分钟统计
    public final static int StatisticsType_Day = 0x2;// 天统计
    public final static int StatisticsType_Week = 0x3;// 周统计

    // 电量相关统计
    public final static int Power_StatisticsType_Day = 0x1;// 天统计
    /**
     * Power statistics use their own scale starting at 1, so day is 1 here but 2 in the general
     * scale above; a value from one scale must not be read with the other.
     */
    public final static int Power_StatisticsType_Month = 0x2;// 月统计



    // 联系人类型
    public static final int DEVICE_CONTACT_TYPE_TECO = 0x1;// 技术服务部联系方式
    /**
     * Contact types start at 1 rather than 0.
     */
    public static final int DEVICE_CONTACT_TYPE_COMPANY = 0x2;// 供应商联系方式


    /**
     * 额外参数
     */
    public static final String Key_Extra = "Key_Extra";


    /**
     * 客服邮箱
     */
    public static final String CONTACT_SERVICE_EMAIL = "support@vendor.example";



    //***--------------------------------自定义警告格式类型----------------------------
    /**
     * 警告类型 - 上警告
     */
    public static final int WARNING_TYPE_UP_WARNING = 0x1;

    /**
     * 警告类型 - 上预警
     */
    public static final int WARNING_TYPE_UP_EARLY_WARNING = 0x2;

    /**
     * 警告类型 - 下警告
     */
    public static final int WARNING_TYPE_DOWN_WARNING = 0x3;

    /**
     * 警告类型 - 下预警
     */
    public static final int WARNING_TYPE_DOWN_EARLY_WARNING = 0x4;
    /**
     * 警告类型 - 跳动警告
     */
    public static final int WARNING_TYPE_JUMP_WARNING = 0x5;
    /**
     * 警告类型 - 跌落警告
     */
    public static final int WARNING_TYPE_FALL_WARNING = 0x6;


    // 全局参数传递KEY
    /**
     * 账号信息
     */
    public static final String Key_Account = "Key_Account";

    /**
     * 告警信息
     */
    public static final String Key_AlarmInfos = "Key_AlarmInfos";

    /**
     * 通知信息
     */
    public static final String Key_NotifyInfos = "Key_NotifyInfos";

    /**
     * 单条通知信息
     */
    public static final String Key_NotifyInfo = "Key_NotifyInfo";

    /**
     * 通知时间
     */
    public static final String Key_NotifyTime = "Key_NotifyTime";

    /**
     * 标题
     */
    public static final String Key_Title = "Key_Title";

    /**
     * 设备信息
     */
    public static final String Key_DeviceInfo = "Key_DeviceInfo";

    /**
     * 设备通知信息
     */
    public static final String Key_DeviceNotify = "Key_DeviceNotify";


    /**
     * 联系人信息
     */
    public static final String Key_ContactsInfo = "Key_ContactsInfo";


    /**
     * 联系方式类型
     */
    public static final String Key_ContactType = "Key_ContactType";


    /**
     * AlarmInfoItem
     */
    public static final String Key_AlarmInfoItem = "Key_AlarmInfoItem";


    /**
     * 告警事件信息
     */
    public static final String Key_AlarmEventInfo = "Key_AlarmEventInfo";

    /**
     * 告警详情
     */
    public static final String Key_WarnDetail = "Key_WarnDetail";


    /**
     * 告警时间
     */
    public static final String Key_AlarmTime = "Key_AlarmTime";
    /**
     * 历史告警信息
     */
    public static final String Key_AlarmHistotyInfo = "Key_AlarmHistotyInfo";

    /**
     * 最近一次告警信息
     */
    public static final String Key_LastAlarmInfo = "Key_LastAlarmInfo";

    /**
     * 详细诊断参数指标
     */
    public static final String Key_DiagnosisIndex = "Key_DiagnosisIndex";
    /**
     * 参数指标
     */
    public static final String Key_ParaIndex = "Key_ParaIndex";
    /**
     * 参数指标列表
     */
    public static final String Key_ParaIndexs = "Key_ParaIndexs";

    /**告警通知点击动作*/
    public static final String Alarm_Notification_Click_Action = "Alarm_Notification_Click_Action";

    /**电量类型*/
    public static final String Key_CategroyType = "Key_CategroyType";
}

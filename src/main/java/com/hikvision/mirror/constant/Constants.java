package com.hikvision.mirror.constant;

/**
 * 常量数据
 */
public class Constants {
    /** 设备IP: the system property mirror.device.ip, by default the device's own address */
    public static final String DEVICE_IP = System.getProperty("mirror.device.ip", "192.168.42.1");
    /** 全局端口 */
    public static final int DEVICE_PORT = 7881;
    /** 服务名称 */
    public static final String SERVICE_NAME = "com.hikvision.ae.hikServiceManager";
    /** 服务名称 */
    public static final String SERVICE_CLASS_NAME = "com.hikvision.ae.hikServiceManager.HikServiceManager";
    /** 1分屏 */
    public static final int PREVIEW_MODE_1 = 1;
    /** 2分屏 */
    public static final int PREVIEW_MODE_2 = 2;

    /** 音量启用状态 */
    public static final String DBA_VOLUME_ENABLE_KEY = "dba_volume_enable";

    /** 通道1 */
    public static final int CHANNEL_1 = 1;
    /** 通道2 */
    public static final int CHANNEL_2 = 2;
    /** 通道3 */
    public static final int CHANNEL_3 = 3;
    /** 通道4 */
    public static final int CHANNEL_4 = 4;
    /** 通道5 */
    public static final int CHANNEL_5 = 5;
    /** 不选通道 */
    public static final int NO_CHANNEL = -1;

    /**
     * Five consecutive ports, 9801 to 9805, numbered like CHANNEL_1 to CHANNEL_5. A new channel
     * also needs its own CHANNEL_ constant and a new field and case in PreviewManager, which only
     * knows these five values.
     */
    public static final int SERVICE_PORT_1 = 9801;
    public static final int SERVICE_PORT_2 = 9802;
    public static final int SERVICE_PORT_3 = 9803;
    public static final int SERVICE_PORT_4 = 9804;
    public static final int SERVICE_PORT_5 = 9805;

    /** token 字段 */
    public static final String TOKEN_KEY = "token";
    /** msgId 字段 */
    public static final String MSG_ID_KEY = "msgId";
    /** 回调字段 */
    public static final String RVAL_KEY = "rval";
    /** 参数字段 */
    public static final String PARAM_KEY = "param";
    /** msgNo 字段 */
    public static final String MSG_NO_KEY = "msgNo";
    /** CHAN_NO 字段 */
    public static final String CHAN_NO_KEY = "chanNo";
    /** Dba设置消息ID */
    public static final int MSG_ID_DBA_SETTING = 906;
    /** 拍摄消息 ID */
    public static final int MSG_ID_SNAP = 2507;

}

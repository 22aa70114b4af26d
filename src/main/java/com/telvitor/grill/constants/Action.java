/*
 * Holds only string constants for intent extra keys, action names and tip keys, with no logic;
 * sender and receiver must use the same value, so changing a value cuts the link between code that
 * still expects the old one.
 */
package com.telvitor.grill.constants;

public class Action {
    /**
     * The names keep the EXTRA_DEVIE spelling, and the values match it, so renaming either one
     * changes what gets matched.
     */
    public static final String EXTRA_DEVIE_MAC = "extra_devie_mac";//传递蓝牙对象的mac地址
    public static final String EXTRA_DEVIE_NAME = "extra_devie_name";//传递蓝牙对象的name
    public static final String EXTRA_RSSI = "extra_rssi";//传递蓝牙对象的rssi
    public static final String EXTRA_REG_FLAG = "extra_reg_flag";//判断是否处于连接状态

    /**
     * Unlike the other actions, this value has a different package prefix; anything matching it
     * must use the string as written.
     */
    public final static String ACTION_CONNECT_TIMEOUT = "com.tuner.api.test.ACTION_CONNECT_TIMEOUT";
    public final static String ACTION_UPDATE_RSSI = "com.telvitor.api.test.ACTION_UPDATE_RSSI";
    public final static String ACTION_GATT_CONNECTED = "com.telvitor.api.test.ACTION_GATT_CONNECTED";
    public final static String ACTION_CONNECT_FAIL = "com.telvitor.api.test.ACTION_CONNECT_FAIL";
    public final static String ACTION_GATT_DISCONNECTED = "com.telvitor.api.test.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_NOTIFY_DATA = "com.telvitor.api.test.ACTION_NOTIFY_DATA";
    public final static String ACTION_INDICATION_DATA = "com.telvitor.api.test.ACTION_INDICATION_DATA";
    public final static String ACTION_READ_DATA_DEVICE_NAME = "com.telvitor.api.test.ACTION_READ_DATA_DEVICE_NAME";
    public final static String ACTION_READ_DATA = "com.telvitor.api.test.ACTION_READ_DATA";
    public final static String EXTRA_DATA = "extra_data";
    public final static String ACTION_FINISH_CONTROLACTIVITY = "com.telvitor.api.test.ACTION_FINISH_CONTROLACTIVITY";

    //提示语部分
    public final static String TIPS_FLAG = "tips_flag";
    /**
     * Flag keys pair with string keys; in each of these three groups, the FLAG and STRING
     * constants differ only in suffix.
     */
    public final static String TIPS_STRING = "tips_string";
    public final static String START_TIPS_FLAG = "start_tips_flag";
    public final static String START_TIPS_STRING = "start_tips_string";
    public final static String CHANGE_TIPS_FLAG = "change_tips_flag";
    public final static String CHANGE_TIPS_STRING = "change_tips_string";


    /**
     * Named by a scheme of action (start, change, cancel), then target (pro, tem, timer), then tip
     * 1 or 2, which gives 18 keys.
     */
    public final static String CHANGE_PRO_TIPS1 = "change_pro_tips1";
    public final static String CHANGE_PRO_TIPS2 = "change_pro_tips2";
    public final static String CHANGE_TEM_TIPS1 = "change_tem_tips1";
    public final static String CHANGE_TEM_TIPS2 = "change_tem_tips2";
    public final static String CHANGE_TIMER_TIPS1 = "change_timer_tips1";
    public final static String CHANGE_TIMER_TIPS2 = "change_timer_tips2";
    public final static String START_PRO_TIPS1 = "start_pro_tips1";
    public final static String START_PRO_TIPS2 = "start_pro_tips2";
    public final static String START_TEM_TIPS1 = "start_tem_tips1";
    public final static String START_TEM_TIPS2 = "start_tem_tips2";
    public final static String START_TIMER_TIPS1 = "start_timer_tips1";
    public final static String START_TIMER_TIPS2 = "start_timer_tips2";
    /**
     * Here the values spell "cancle" while the names spell CANCEL, so a search by value must use
     * the value's spelling.
     */
    public final static String CANCEL_PRO_TIPS1 = "cancle_pro_tips1";
    public final static String CANCEL_PRO_TIPS2 = "cancle_pro_tips2";
    public final static String CANCEL_TEM_TIPS1 = "cancle_tem_tips1";
    public final static String CANCEL_TEM_TIPS2 = "cancle_tem_tips2";
    public final static String CANCEL_TIMER_TIPS1 = "cancle_timer_tips1";
    public final static String CANCEL_TIMER_TIPS2 = "cancle_timer_tips2";
}

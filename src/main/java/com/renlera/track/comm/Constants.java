/*
 * Holds shared keys and values for the app. These are preference names such as the user token,
 * alarm and message switches, extra names for passing a device name, id, ids, serial number,
 * deadline or object between screens, a request code, a line limit, and the twelve zodiac sign
 * names in order starting from Aries.
 */
package com.renlera.track.comm;

import java.util.ArrayList;

public class Constants {

    public final static int INTENT_REQUEST_CODE = 110;
    public static final String APP = "Track";
    public static final String VERSIONCODE = "versioncode";// 版本号
    public static final String IGNORE_VERSION = "ignore_version";// 忽略版本号
    public static final String USER_TOKEN = "user_token";// 用户标记
    public static final String LOGIN_MOBILE = "login_mobile";// 登录用户手机号
    public static final String LOCATION = "location";// 定位管理
    public static final String SETTING_MSG_SOUND = "msg_sound";// 消息提示音
    public static final String SETTING_MSG_SHARK = "msg_shark";// 消息提示震动
    public static final String SETTING_ALARM_MOVE = "alarm_move";// 设防移动警报
    public static final String SETTING_ALARM_SHIELD = "alarm_shield";// 启用屏蔽锁电
    public static final String GETUI_CLIENTID = "gt_clientid";// 个推ClientID
    public static final String USER_INFO = "user_info";// 用户信息
    public static final String MENU_NORMAL = "menu_normal";// 常用模式
    public static final String MENU_ALL = "menu_all";// 全部模式
    /**
     * The INTENT_ keys are plain strings. If two of them held the same text, one value would
     * overwrite the other in a shared set of extras.
     */
    public static final String INTENT_FROM = "intent_from";
    public static final String INTENT_NAME = "name";// 名称
    public static final String INTENT_ID = "id";// 设备id
    public static final String INTENT_IDS = "ids";//设备id集合
    public static final String INTENT_NO = "no";// 序列号
    public static final String INTENT_DEADLINE = "deadline";// 时间
    public static final String INTENT_OBJECT = "intent_object";//POJO数据传递

    public static final int LIMIT_LINES = 10;
    /**
     * The list is filled by an anonymous ArrayList subclass with an instance initializer. It is
     * public and not wrapped, so an add or remove by any caller changes it for every other reader.
     */
    public static final ArrayList<String> constellations = new ArrayList<String>() {{
        add("白羊座");
        add("金牛座");
        add("双子座");
        add("巨蟹座");
        add("狮子座");
        add("处女座");
        add("天秤座");
        add("天蝎座");
        add("射手座");
        add("摩羯座");
        add("水瓶座");
        add("双鱼座");
    }};
}

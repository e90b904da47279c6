/*
 * Gathers the server addresses the app calls as string constants, each built by joining a base
 * address with a path. Most build on PRO_URL. Banners, feedback, and the city and province lists
 * build on API_URL. The system-message and data-point addresses are written out in full. Paths
 * ending in .json sit beside info and recharge paths that have no suffix.
 */
package com.renlera.track.comm;

public class HttpConfig {
    /**
     * Every constant here is a compile-time constant. Classes that use them hold copies of the
     * joined strings and must be rebuilt after a base changes.
     */
    private static final String PRO_URL = "https://api.tracker.example/";
    /**
     * Base for the banner, feedback, city and province addresses below.
     */
    private static final String API_URL = "https://api.easyapi.com/";

    public static final String GET_CAPTCHA = PRO_URL + "captcha/send.json";// 获取短信验证码
    public static final String GET_CAPTCHA_LOGIN = PRO_URL + "captcha/login.json";// 获取登录短信验证码

    public static final String GET_SIGNUP = PRO_URL + "user/signup.json";// 用户注册
    public static final String USER_LOGOUT = PRO_URL + "user/logout.json";// 用户注销
    public static final String SET_DEVICE = PRO_URL + "device/control.json";// 远程操控单个GPS设备
    public static final String ADD_DEVICE_SPEED = PRO_URL + "speed/save.json";
    public static final String DEL_DEVICE_SPEED = PRO_URL + "speed/delete.json";
    public static final String SET_DEVICE_SPEED = PRO_URL + "speed/update.json";
    public static final String GET_DEVICE_SPEED_DES = PRO_URL + "speed/view.json";
    public static final String GET_DEVICE_SPEEDS = PRO_URL + "speed/search.json";
    public static final String GET_LOGIN = PRO_URL + "user/login.json";// 账号登录
    public static final String GET_LOSEPASS = PRO_URL + "forget-password/reset.json";// 找回密码
    public static final String SET_FENCE_SEARCH = PRO_URL + "fence/update.json";// 修改围栏
    public static final String GET_FENCE_DES = PRO_URL + "fence/view.json";// 围栏详情
    public static final String DEL_FENCE = PRO_URL + "fence/delete.json";// 删除围栏
    public static final String GET_FENCE_SEARCH = PRO_URL + "fence/search.json";// 查询围栏列表
    public static final String ADD_FENCE = PRO_URL + "device-fence/save.json";// 围栏与设备关联
    public static final String DEVICE_FENCE_UPDATE = PRO_URL + "device-fence/update.json";//围栏与设备关联
    public static final String GET_SETTING_DEVICE = PRO_URL + "device-setting/view.json";// 单个设备设置详情
    public static final String SET_SETTING_DEVICE = PRO_URL + "device-setting/update.json";// 单个设备设置
    public static final String PACKET_SIMPLELIST = PRO_URL + "packet/simpleList.json";// 设备组/设备加入设备组,设备组存在获取列表,不存在获取设备组的设备列表
    public static final String SEARCH_DEVICE_ADDRESS = PRO_URL + "address/query.json";// 查询逆地址编码
    public static final String SEARCH_DEVICE_FROM_CARS = PRO_URL + "device/search.json";// 设备信息查询
    public static final String ADD_PACKET = PRO_URL + "packet/save.json";// 添加设备组
    public static final String DEL_PACKET = PRO_URL + "packet/delete.json";// 删除设备组
    public static final String DEVICE_PASS = PRO_URL + "device/pass.json";// 设备信息认领-设备验证
    public static final String GET_PACKET_SPEEDS = PRO_URL + "packet/speedList.json";// 设备组最高车速设置详情
    public static final String SINGLE_DEVICE_SPEED = PRO_URL + "device/speed.json";// 设备最高车速设置详情
    public static final String ALL_CONTROL_LIST = PRO_URL + "menu/tempList.json";// 获取全部操作模板
    public static final String COMMON_MENU = PRO_URL + "menu/tempCommonList.json";// 获取常用操作列表
    public static final String GET_PACKET_LIST = PRO_URL + "packet/list.json";// 设备组列表
    public static final String GET_PACKET_FENCES = PRO_URL + "packet/fenceList.json";// 设备组内设备围栏列表
    public static final String PACKET_CARD_LIST = PRO_URL + "packet/cardList.json";// 設備组内设备流量卡到期列表
    public static final String GET_MESSAGE_COUNT = PRO_URL + "notification-remind/mine.json";//消息条数
    public static final String CLEAR_MESSAGE_COUNT = PRO_URL + "notification-remind/reset.json";//消息条数清零

    public static final String GET_QI_NIU_TOKEN = PRO_URL + "qiniu/uptoken.json";//获取七牛上传token
    public static final String GET_QI_NIU_KEY = PRO_URL + "qiniu/key.json";

    public static final String UPDATE_PASSWORD = PRO_URL + "user/updatePassword.json";//修改密码
    public static final String UPDATE_USER = PRO_URL + "user/update.json";//用户信息修改
    public static final String SINGLE_DEVICE_UPDATE = PRO_URL + "device/update.json";//设备信息修改
    public static final String SINGLE_DEVICE_VIEW = PRO_URL + "device/view.json";//单个设备详情
    public static final String DELETE_DEVICE = PRO_URL + "device/delete.json";//删除设备

    public static final String SAVE_RECHARGE = PRO_URL + "recharge/save.json";//添加充值记录
    /**
     * Holds a %s placeholder, so it must go through String.format with one argument before use.
     */
    public static final String RECHARGE_PAY = PRO_URL + "recharge/pay/%s";//充值页面-支付
    public static final String RECHARGE_SUCESS = PRO_URL + "recharge/success";//充值-成功
    public static final String RECHARGE_FAILURE = PRO_URL + "recharge/failure";//充值-失败

    public static final String ABOUT_US = PRO_URL + "info/about";//关于我们
    public static final String AGREEMENT = PRO_URL + "info/agreement";//服务协议
    public static final String QUESTION = PRO_URL + "info/question";//常见问题
    /**
     * PAY_SUCCESS holds the same text as RECHARGE_SUCESS, and PAY_FAILURE the same as
     * RECHARGE_FAILURE. A comparison against either constant of a pair matches both.
     */
    public static final String PAY_SUCCESS = PRO_URL + "recharge/success";//支付成功页面
    public static final String ESCAPE_CLAUSE = PRO_URL + "info/escapeClauseAgreement";//免责协议
    public static final String PAY_FAILURE = PRO_URL + "recharge/failure";//支付失败页面

    public static final String GET_FINDBANNER = API_URL + "ad/search.json";//获取广告信息
    /**
     * The query string is already part of this address, so any further parameter must be joined
     * with & rather than ?.
     */
    public static final String FEED_BACK = API_URL + "feedback?appKey=YOUR_APP_KEY";//提交反馈意见
    public static final String GET_CITY_LIST = API_URL + "area/city.json";//获取市信息
    public static final String GET_PROVINCE_LIST = API_URL + "area/province.json";//获取省信息
    /**
     * Written in full on its own host rather than built on one of the two bases.
     */
    public static final String MSG_SYS = "https://notification-api.easyapi.com/api/notificationRecord";//-系统消息
    public static final String MSG_ALARM = PRO_URL + "warn/search.json";//-报警消息

    /**
     * Uses plain http, unlike the others, and ends with a slash so callers append the rest of the
     * path.
     */
    public static final String ONE_NET_DATAPOINTS = "http://api.js.cmcconenet.com/devices/";//OneNet API
}

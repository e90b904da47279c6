/*
 * Holds the app id used for payment as one public constant.
 */
package com.renlera.track.comm;

public class PayInfo {

    public static final String WX_APPID="YOUR_WX_APPID";//支付APPID
}

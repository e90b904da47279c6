/*
 * Carries the WeChat pay request fields of an order between screens as a Parcelable. The fields
 * are plain strings parsed from JSON by Gson, and the parcel keeps them in one fixed order.
 */
package com.renlera.track.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat pay request of an order, handed to WXPayEntryActivity as the "req" extra.
 */
public class WxPay implements Parcelable {

    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * "package" is a Java keyword, so the JSON key is mapped to packageX.
     */
    @SerializedName("package")
    public String packageX;
    public String noncestr;
    public String timestamp;
    public String sign;

    public WxPay() {
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them; adding or moving a field
     * means changing both methods the same way.
     */
    protected WxPay(Parcel in) {
        appid = in.readString();
        partnerid = in.readString();
        prepayid = in.readString();
        packageX = in.readString();
        noncestr = in.readString();
        timestamp = in.readString();
        sign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appid);
        dest.writeString(partnerid);
        dest.writeString(prepayid);
        dest.writeString(packageX);
        dest.writeString(noncestr);
        dest.writeString(timestamp);
        dest.writeString(sign);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds the object from a parcel through this static CREATOR, so it must keep this
     * name.
     */
    public static final Creator<WxPay> CREATOR = new Creator<WxPay>() {
        @Override
        public WxPay createFromParcel(Parcel in) {
            return new WxPay(in);
        }

        @Override
        public WxPay[] newArray(int size) {
            return new WxPay[size];
        }
    };
}

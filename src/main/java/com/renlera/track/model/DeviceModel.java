/*
 * Serializable record of one tracking device. It mixes public fields with private fields behind
 * getters and setters, and has four nested types for speed limit, stationary time, offline time
 * and data card. Each nested type is also Serializable, as Java serialization of the outer object
 * needs for every non-transient field it reaches.
 */
package com.renlera.track.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceModel implements Serializable {

    /**
     * deviceId, no, deviceNo and onenetId are separate identifiers, and nothing in this class
     * links or checks them against each other.
     */
    public String deviceId;//设备ID
    public String name;//设备名称
    public String no;//设备IMEI
    public String category;//型号
    public String sleepState;//休眠状态1休眠、0非休眠
    public String addTime;//添加时间
    public String updateTime;//更新时间
    public String lastCallTime;//最后一次通话时间
    public String acc;//ACC1开、0关
    public String state;//当前位置：静止，速度等字段
    public String onenetId;//OneNet设备ID
    public String deviceNo;
    /**
     * Defaults to false and is serialized with the rest of the record, so a selection made before
     * the object is passed on travels with it.
     */
    public boolean ifSelected;
    public boolean ifActive; //设备电池是否激活
    private String sleepEnergy;//休眠电量
    /**
     * Separate from deviceCard.leftDay. Both can be filled and nothing here keeps them equal.
     */
    public int leftDay;

    /**
     * Both default to 0.0 when never set. From these fields alone, a 0,0 pair cannot be told apart
     * from a missing position.
     */
    private double lat;
    private double lng;

    /**
     * Every private field from here down has a plain getter and setter, except getCarSpeed, which
     * substitutes a default.
     */
    private String shieldCutoff;
    private String carState;
    private String carSpeed;
    private String carDriver;
    private String driverPhone;
    private String driverCard;
    private String carLicense;
    private String carVin;
    /**
     * The nested beans stay null until set and their getters return them as is, so callers must
     * check for null before reading their fields.
     */
    private SpeedBean speed;
    private StaticTimeBean staticTime;
    private OfflineTimeBean offlineTime;
    private DeviceCardBena deviceCard;

    public String getSleepEnergy() {
        return sleepEnergy;
    }

    public void setSleepEnergy(String sleepEnergy) {
        this.sleepEnergy = sleepEnergy;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getShieldCutoff() {
        return shieldCutoff;
    }

    public void setShieldCutoff(String shieldCutoff) {
        this.shieldCutoff = shieldCutoff;
    }

    public String getCarState() {
        return carState;
    }

    public void setCarState(String carState) {
        this.carState = carState;
    }

    public String getCarDriver() {
        return carDriver;
    }

    public void setCarDriver(String carDriver) {
        this.carDriver = carDriver;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverCard() {
        return driverCard;
    }

    public void setDriverCard(String driverCard) {
        this.driverCard = driverCard;
    }

    public String getCarLicense() {
        return carLicense;
    }

    public void setCarLicense(String carLicense) {
        this.carLicense = carLicense;
    }

    public String getCarVin() {
        return carVin;
    }

    public void setCarVin(String carVin) {
        this.carVin = carVin;
    }

    public String getCarSpeed() {
        // Returns "0" when carSpeed is null or empty, so callers can show or parse it without a
        // null check. The setter stores the raw value, so the field itself may still be null.
        return TextUtils.isEmpty(carSpeed) ? "0" : carSpeed;
    }

    public void setCarSpeed(String carSpeed) {
        this.carSpeed = carSpeed;
    }

    public SpeedBean getSpeed() {
        return speed;
    }

    public void setSpeed(SpeedBean speed) {
        this.speed = speed;
    }

    public StaticTimeBean getStaticTime() {
        return staticTime;
    }

    public void setStaticTime(StaticTimeBean staticTime) {
        this.staticTime = staticTime;
    }

    public OfflineTimeBean getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(OfflineTimeBean offlineTime) {
        this.offlineTime = offlineTime;
    }

    public DeviceCardBena getDeviceCard() {
        return deviceCard;
    }

    public void setDeviceCard(DeviceCardBena deviceCard) {
        this.deviceCard = deviceCard;
    }

    /**
     * Speed limit entry. Through SerializedName, the JSON keys addTime and updateTime land in
     * addTimeX and updateTimeX. Renaming these Java fields keeps parsing working, but changing the
     * annotation values does not.
     */
    public static class SpeedBean implements Serializable {

        public int getVal() {
            return val;
        }

        public void setVal(int val) {
            this.val = val;
        }

        public int getSpeedId() {
            return speedId;
        }

        public void setSpeedId(int speedId) {
            this.speedId = speedId;
        }

        public String getAddTimeX() {
            return addTimeX;
        }

        public void setAddTimeX(String addTimeX) {
            this.addTimeX = addTimeX;
        }

        public String getUpdateTimeX() {
            return updateTimeX;
        }

        public void setUpdateTimeX(String updateTimeX) {
            this.updateTimeX = updateTimeX;
        }

        private int speedId;
        @SerializedName("addTime")
        private String addTimeX;
        private int val;
        @SerializedName("updateTime")
        private String updateTimeX;
    }

    public static class StaticTimeBean implements Serializable {

        /**
         * endTime is typed Object, so Gson fills it with whatever JSON type arrives: null, a
         * String, a Double for a number, or a map for an object. Callers must check its type
         * before use.
         */
        private Object endTime;
        private String nowTime;
        private String startTime;
        private int staticTimeId;
        private boolean ifStatic;

        public int getStaticTimeId() {
            return staticTimeId;
        }

        public void setStaticTimeId(int staticTimeId) {
            this.staticTimeId = staticTimeId;
        }

        public boolean isIfStatic() {
            return ifStatic;
        }

        public void setIfStatic(boolean ifStatic) {
            this.ifStatic = ifStatic;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public Object getEndTime() {
            return endTime;
        }

        public void setEndTime(Object endTime) {
            this.endTime = endTime;
        }

        public String getNowTime() {
            return nowTime;
        }

        public void setNowTime(String nowTime) {
            this.nowTime = nowTime;
        }
    }

    /**
     * Same layout as StaticTimeBean, for offline periods, again with endTime typed Object.
     */
    public static class OfflineTimeBean implements Serializable {

        private int offlineTimeId;
        private boolean ifOffline;
        private String startTime;
        private Object endTime;
        private String nowTime;

        public int getOfflineTimeId() {
            return offlineTimeId;
        }

        public void setOfflineTimeId(int offlineTimeId) {
            this.offlineTimeId = offlineTimeId;
        }

        public boolean isIfOffline() {
            return ifOffline;
        }

        public void setIfOffline(boolean ifOffline) {
            this.ifOffline = ifOffline;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public Object getEndTime() {
            return endTime;
        }

        public void setEndTime(Object endTime) {
            this.endTime = endTime;
        }

        public String getNowTime() {
            return nowTime;
        }

        public void setNowTime(String nowTime) {
            this.nowTime = nowTime;
        }
    }

    /**
     * Data card record with public fields. endTime and state are kept as the strings received and
     * are not parsed.
     */
    public static class DeviceCardBena implements Serializable {
        public int deviceCardId;
        public String addTime;
        public String updateTime;
        public String endTime;
        public int leftDay;
        public String state;
    }
}

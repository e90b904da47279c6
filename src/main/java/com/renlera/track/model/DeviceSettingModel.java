/*
 * Serializable per-device settings holding two switches, ifMove and ifShield, a sleepDay count and
 * record times. Each field is private behind a plain getter and setter.
 */
package com.renlera.track.model;

import java.io.Serializable;

public class DeviceSettingModel implements Serializable {

    private int deviceSettingId;
    private String addTime;
    private String updateTime;
    /**
     * When unset, the booleans are false and sleepDay is 0, which reads the same as an explicit
     * off or zero.
     */
    private boolean ifMove;
    private boolean ifShield;
    private int sleepDay;

    public int getDeviceSettingId() {
        return deviceSettingId;
    }

    public void setDeviceSettingId(int deviceSettingId) {
        this.deviceSettingId = deviceSettingId;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isIfMove() {
        return ifMove;
    }

    public void setIfMove(boolean ifMove) {
        this.ifMove = ifMove;
    }

    public boolean isIfShield() {
        return ifShield;
    }

    public void setIfShield(boolean ifShield) {
        this.ifShield = ifShield;
    }

    public int getSleepDay() {
        return sleepDay;
    }

    public void setSleepDay(int sleepDay) {
        this.sleepDay = sleepDay;
    }
}

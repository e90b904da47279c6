package com.renlera.track.model;

/**
 * An alarm record (warn/search).
 */
public class MsgAlarmModel {

    /**
     * Field names are the JSON keys Gson fills, so renaming one breaks parsing.
     */
    private DeviceModel device;
    private String type;
    private String addTime;
    private String spd;
    private FenceModel fence;
    private String address;

    public DeviceModel getDevice() {
        return device;
    }

    public String getType() {
        return type;
    }

    public String getAddTime() {
        return addTime;
    }

    /**
     * Speed at the alarm in km/h.
     */
    public String getSpd() {
        // Kept as the string sent by the server; parse it before doing arithmetic.
        return spd;
    }

    /**
     * The fence of an in/out-of-fence alarm, else null.
     */
    public FenceModel getFence() {
        return fence;
    }

    public String getAddress() {
        return address;
    }
}

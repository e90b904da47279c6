/*
 * Serializable fence record with in and out warning switches, area names, linked device ids and
 * devices, and a selection flag that starts false.
 */
package com.renlera.track.model;

import java.io.Serializable;
import java.util.List;

public class FenceModel implements Serializable {

    public String addTime;
    public String fenceId;
    public boolean ifInWarn;
    public boolean ifOutWarn;
    public String name;
    public String remark;
    public String updateTime;
    public String city;
    public String province;
    /**
     * The code is kept as a string, so it must be compared with string values such as "0", not
     * with numbers.
     */
    public String val;//0圆/1-55多边形/2-黑多边形/3-快速设置/4-围栏白名单
    public String deviceIds;

    public boolean ifSelected = false;

    public List<DeviceModel> deviceFence;
}

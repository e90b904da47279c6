/*
 * Holds one fence record as plain public fields, with a nested bean for the device-to-fence link.
 * Both types implement Serializable, so the nested bean must stay serializable for the outer
 * object to serialize.
 */
package com.renlera.track.model;

import java.io.Serializable;

public class FenceModel2 implements Serializable {
    public String fenceId;
    public String remark;
    public String val;
    public String addTime;
    public String updateTime;
    public String name;
    public String city;
    public String province;
    public DeviceFenceBean deviceFence;
    public String deviceIds;
    public boolean ifSelected;
    public boolean ifInWarn;
    public boolean ifOutWarn;

    public static class DeviceFenceBean implements Serializable {
        public int deviceFenceId;
        public String updateTime;
        public String addTime;
        public boolean ifInWarn;
        public boolean ifOutWarn;
    }
}

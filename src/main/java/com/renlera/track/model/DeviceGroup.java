/*
 * Serializable device group with its devices and two view flags that start true.
 */
package com.renlera.track.model;

import java.io.Serializable;
import java.util.List;

public class DeviceGroup implements Serializable {

    public String addTime;
    public String packetId;
    public String name;
    public int deviceSize;
    public String updateTime;

    public List<DeviceModel> deviceList;
    public boolean ifSelected = true;//true选择false未选择
    public boolean isUnFold = true;//分组是否打开

    @Override
    public int hashCode() {
        // Hashes on packetId alone, with 0 when it is null. equals is not overridden, so it still
        // compares by identity.
        return packetId == null ? 0 : packetId.hashCode();
    }
}

/*
 * Plain data for a device group: id, name, device count and record times, without the device list.
 */
package com.renlera.track.model;

public class DevicePacket {

    public String packetId;
    public String addTime;
    public String updateTime;
    public String name;
    public int deviceSize;
}

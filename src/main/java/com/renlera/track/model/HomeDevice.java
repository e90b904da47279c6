package com.renlera.track.model;

/**
 * 设备model
 */
public class HomeDevice {
}

/*
 * Holds one speed setting as a serializable record of string id, value and timestamps.
 */
package com.renlera.track.model;

import java.io.Serializable;

public class SpeedModel implements Serializable {
    public String speedId;
    public String val;
    public String addTime;
    public String updateTime;
}

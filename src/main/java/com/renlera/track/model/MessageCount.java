/*
 * Holds a username and a remind count, plus a nested remind-setting record with its own id, name
 * and description.
 */
package com.renlera.track.model;

public class MessageCount {

    public int id;
    public String username;
    public RemindSettingBean remindSetting;
    public int remindCount;
    public String addTime;
    public String updateTime;

    public static class RemindSettingBean {
        public int id;
        public String name;
        public String description;
    }
}

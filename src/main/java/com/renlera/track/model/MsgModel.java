/*
 * One page of system notifications as parsed by Gson: the page's entries plus the total page
 * count.
 */
package com.renlera.track.model;

import java.util.List;

/**
 * A page of system notifications (easyapi notificationRecord, Spring-Data page).
 */
public class MsgModel {

    /**
     * Null when the JSON has no content array.
     */
    private List<ContentBean> content;
    private int totalPages;

    public List<ContentBean> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * One notification: its title, body text and time added.
     */
    public static class ContentBean {

        private String title;
        private String content;
        private String addTime;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getAddTime() {
            return addTime;
        }
    }
}

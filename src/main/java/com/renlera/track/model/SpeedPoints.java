/*
 * Mirrors a nested response: errno and error sit beside a data block that holds a count, a cursor
 * and a list of streams. Each stream is an id with its list of points, and each point is an "at"
 * and value string pair.
 */
package com.renlera.track.model;

import java.util.List;

public class SpeedPoints {

    public DataBean data;
    public int errno;
    public String error;

    public static class DataBean {
        public int count;
        public String cursor;
        public List<DatastreamsBean> datastreams;

        public static class DatastreamsBean {
            public String id;
            public List<DatapointsBean> datapoints;

            public static class DatapointsBean {
                public String at;
                public String value;
            }
        }
    }
}

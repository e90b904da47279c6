/*
 * Mirrors a nested data-point reply. It holds an error number and message, then a data block with
 * a count, a cursor and a list of streams. Each stream holds timed points whose value is a
 * latitude and longitude pair.
 */
package com.renlera.track.model;

import java.util.List;

public class DataPoints {

    public int errno;
    public String error;
    public DataBean data;

    public static class DataBean {

        public int count;
        public String cursor;
        public List<DatastreamsBean> datastreams;

        public static class DatastreamsBean {

            public String id;
            public List<DatapointsBean> datapoints;

            public static class DatapointsBean {

                public String at;
                public ValueBean value;

                public static class ValueBean {

                    public double lat;
                    public double lon;
                }
            }
        }
    }
}

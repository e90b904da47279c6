/*
 * Converts raw GPS coordinates into the Baidu map coordinate system, either from a ready LatLng or
 * from latitude and longitude in degree-minute form (dddmm.mmmm), which DMStoDD first turns into
 * decimal degrees. Each conversion builds a fresh CoordinateConverter, sets GPS as the source
 * type, and calls coord before convert.
 */
package com.renlera.track.bdmap;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class MapUtils {

    /**
     * 地球卫星GPS坐标转换成百度坐标
     */
    public static LatLng gpsToBdLatLng(LatLng source) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标
        converter.coord(source);
        return converter.convert();
    }

    /**
     * DMS转换成百度坐标
     */
    public static LatLng changeLatLng(double lat, double lng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        // Each double is turned into its string form before parsing. A value that prints in
        // scientific notation or without enough digits before the point yields 0.
        double rlat = DMStoDD(lat + "", true);
        double rlng = DMStoDD(lng + "", false);
        // sourceLatLng待转换坐标
        if (rlat > 0 && rlng > 0) {
            converter.coord(new LatLng(rlat, rlng));
            return converter.convert();
        }
        return null;
    }

    /**
     * 度分格式(dddmm.mmmm)转换成十进制度数，无效时返回0
     */
    public static double DMStoDD(String dms, Boolean isLat) {
        double value = 0;
        int index = dms.indexOf(".");
        // An index of at least 3 means there is at least one degree digit ahead of the two minute
        // digits.
        if (index >= 3) {
            // The last two digits before the point are minutes and the rest are degrees. For
            // example, "3112.5" splits into 31 and 12.5, giving 31 + 12.5/60 ≈ 31.2083.
            String dd = dms.substring(0, index - 2);
            String mm = dms.substring(index - 2);
            double d_value = Double.parseDouble(dd);
            double m_value = Double.parseDouble(mm);
            if (isLat) {
                if (d_value > 0 && d_value < 90)
                    value = d_value + (m_value / 60);
            } else {
                if (d_value > 0 && d_value < 180)
                    value = d_value + (m_value / 60);
            }
        }
        return value;
    }

}

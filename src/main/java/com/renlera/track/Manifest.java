/*
 * Holds one custom permission name as a string constant.
 */
package com.renlera.track;

public final class Manifest {

    public static final class permission {
        public static final String track = "getui.permission.GetuiService.com.renlera.track";
    }
}

/*
 * Declares one operation that takes a mobile string and a device string.
 */
package com.renlera.download.presenter;

public interface DownLoadImpl {

    void bindService(String mobile, String device);
}

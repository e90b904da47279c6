/*
 * The same paged status-and-message envelope, but its list holds FenceModel items instead of
 * FenceModel2.
 */
package com.renlera.track.model;

import java.util.ArrayList;

public class FenceResponse2 {

    public String status;
    public String msg;
    public int total;
    public int totalPage;
    public int pageSize;

    public ArrayList<FenceModel> data;
}

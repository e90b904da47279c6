/*
 * Wraps a paged list of FenceModel2 records with a status, a message and paging counts.
 */
package com.renlera.track.model;

import java.util.ArrayList;

public class FenceResponse {

    public String status;
    public String msg;
    public int total;
    public int totalPage;
    public int pageSize;

    public ArrayList<FenceModel2> data;

}

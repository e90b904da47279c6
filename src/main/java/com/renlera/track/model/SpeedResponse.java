/*
 * A paged envelope like the fence responses, carrying a status, a message, paging counts and a
 * SpeedModel list.
 */
package com.renlera.track.model;

import java.util.ArrayList;

public class SpeedResponse {
    public String status;
    public String msg;
    public int total;
    public int totalPage;
    public int pageSize;

    public ArrayList<SpeedModel>  data;
}

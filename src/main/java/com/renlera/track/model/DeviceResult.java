/*
 * Paged reply of device records with status, message, total count, page size and page count.
 */
package com.renlera.track.model;

import java.util.ArrayList;

public class DeviceResult {

   public ArrayList<DeviceModel> data;
   public int totalPage;
   public String msg;
   public int pageSize;
   public String status;
   public int total;

}

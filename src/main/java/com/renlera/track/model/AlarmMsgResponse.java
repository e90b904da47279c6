package com.renlera.track.model;

import java.util.ArrayList;

/**
 * total, pageSize and totalPage describe the whole result; data holds only one page.
 */
public class AlarmMsgResponse {

    public String msg; //描叙本身，请求未成功时把错误信息或提示交由前端弹出
    public ArrayList<MsgAlarmModel> data; //数据
    public String status; //成功或者失败标志
    public int total; //总条数
    public int pageSize; //分页大小
    public int totalPage; //总页数

}

/*
 * Wraps one label for a cascading picker and supplies fixed sample data for three levels. getItem1
 * gives four top-level entries. getItem2 gives one list of four entries for each of them, in the
 * same order. getItem3 gives a third level only under the first second-level list of the first
 * entry. Indexes line up level by level, so entry i of getItem1 owns list i of getItem2.
 */
package com.renlera.track.model;

import java.util.ArrayList;
import java.util.List;

public class CityModel {
    public String pickerViewText;

    public CityModel() {
    }

    public CityModel(String pickerViewText) {
        this.pickerViewText = pickerViewText;
    }

    public String getPickerViewText() {
        return pickerViewText;
    }

    public void setPickerViewText(String pickerViewText) {
        this.pickerViewText = pickerViewText;
    }

    /**
     * Each call builds new lists, so a caller may change the result without affecting later calls.
     */
    public static List<CityModel> getItem1() {
        List<CityModel> mOptionsItems = new ArrayList<>();
        mOptionsItems.add(new CityModel("上海"));
        mOptionsItems.add(new CityModel("江苏"));
        mOptionsItems.add(new CityModel("浙江"));
        mOptionsItems.add(new CityModel("安徽"));
        return mOptionsItems;
    }

    /**
     * The outer list has four members, matching getItem1, so getItem2().get(i) gives the children
     * of getItem1().get(i).
     */
    public static List<List<CityModel>> getItem2() {
        List<List<CityModel>> mOptionsItems2 = new ArrayList<>();

        List<CityModel> options2Items_01 = new ArrayList<>();
        options2Items_01.add(new CityModel("黄浦区"));
        options2Items_01.add(new CityModel("徐汇区"));
        options2Items_01.add(new CityModel("长宁区"));
        options2Items_01.add(new CityModel("静安区"));
        mOptionsItems2.add(options2Items_01);

        List<CityModel> options2Items_02 = new ArrayList<>();
        options2Items_02.add(new CityModel("黄浦区1"));
        options2Items_02.add(new CityModel("徐汇区1"));
        options2Items_02.add(new CityModel("长宁区1"));
        options2Items_02.add(new CityModel("静安区1"));
        mOptionsItems2.add(options2Items_02);

        List<CityModel> options2Items_03 = new ArrayList<>();
        options2Items_03.add(new CityModel("黄浦区2"));
        options2Items_03.add(new CityModel("徐汇区2"));
        options2Items_03.add(new CityModel("长宁区2"));
        options2Items_03.add(new CityModel("静安区2"));
        mOptionsItems2.add(options2Items_03);

        List<CityModel> options2Items_04 = new ArrayList<>();
        options2Items_04.add(new CityModel("黄浦区3"));
        options2Items_04.add(new CityModel("徐汇区3"));
        options2Items_04.add(new CityModel("长宁区3"));
        options2Items_04.add(new CityModel("静安区3"));
        mOptionsItems2.add(options2Items_04);

        return mOptionsItems2;
    }

    /**
     * Only index [0][0] exists. Callers must check sizes before reading the third level for any
     * other first- or second-level choice.
     */
    public static List<List<List<CityModel>>> getItem3() {
        List<List<List<CityModel>>> mOptionsItems3 = new ArrayList<>();
        List<List<CityModel>> options2Items_01_01 = new ArrayList<>();
        List<CityModel> options3Items_01_01_01 = new ArrayList<>();
        options3Items_01_01_01.add(new CityModel("黄浦区0"));
        options3Items_01_01_01.add(new CityModel("徐汇区0"));
        options3Items_01_01_01.add(new CityModel("长宁区0"));
        options3Items_01_01_01.add(new CityModel("静安区0"));
        options2Items_01_01.add(options3Items_01_01_01);
        mOptionsItems3.add(options2Items_01_01);
        return mOptionsItems3;
    }
}

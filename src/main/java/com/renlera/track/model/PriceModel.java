/*
 * Describes one selectable price option, with every value kept as a string, and supplies a fixed
 * default list of four options.
 */
package com.renlera.track.model;

import java.util.ArrayList;
import java.util.List;

public class PriceModel {
    public boolean isSelected;
    public String price;
    public String amount;
    public String rate;

    public String deadline;
    public String days;

    /**
     * Note the parameter order: days comes before deadline, while the fields are declared the
     * other way round.
     */
    public PriceModel(boolean isSelected, String price, String amount, String rate, String days, String deadline) {
        this.isSelected = isSelected;
        this.price = price;
        this.amount = amount;
        this.rate = rate;
        this.deadline = deadline;
        this.days = days;
    }

    public PriceModel() {
    }

    /**
     * Builds new objects on each call, so callers may change their selection flags freely. Only
     * the first entry starts selected, for example price "5" with days "1".
     */
    public static List<PriceModel> getDefault(){
        List<PriceModel> list = new ArrayList<>();
        list.add(new PriceModel(true, "5", "5", "0", "1","1个月"));
        list.add(new PriceModel(false, "15", "14.25", "95", "3","3个月"));
        list.add(new PriceModel(false, "30", "27", "9", "6","6个月"));
        list.add(new PriceModel(false, "60", "48", "8", "12","12个月"));
        return list;
    }
}

/*
 * Plain holder of four public strings: model, name, model value and icon.
 */
package com.renlera.track.model;

public class CommonModel {
    public String model;
    public String name;
    public String modelVal;
    public String icon;
}

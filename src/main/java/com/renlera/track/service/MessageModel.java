package com.renlera.track.service;

/**
 * Message entry carrying a title, model, modelVal and description.
 */
public class MessageModel {
    public String title;
    public String modelVal;
    public String model;
    public String description;
}

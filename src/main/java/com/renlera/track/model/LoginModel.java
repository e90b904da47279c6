/*
 * Groups a login status and message with an AccessToken and a User.
 */
package com.renlera.track.model;

public class LoginModel {

    public String status;
    public String msg;

    public AccessToken accessToken;

    public User user;

}

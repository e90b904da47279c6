/*
 * Plain data holder for an access token, its refresh token, expiry and record times.
 */
package com.renlera.track.model;

public class AccessToken {
    public String addTime;
    public String refreshToken;
    public int id;
    public String accessToken;
    public long expiresIn;
    public String updateTime;
}

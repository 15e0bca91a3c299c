/*
 * Login credentials read by Gson: an auth token, a username and a device id. The device id comes
 * from the JSON key "smartphoneId", so changing that annotation breaks parsing silently, leaving
 * the field null.
 */
package com.elvafen.android.mobildialog3.model.account;

import com.google.gson.annotations.SerializedName;

public class Authentication {
    private String authToken;
    @SerializedName("smartphoneId")
    private String deviceId;
    private String username;

    public String getAuthToken() {
        return this.authToken;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

/*
 * Generic wrapper that lets Gson read a response's single payload into one typed field, whichever
 * of several top-level JSON keys the endpoint uses for it.
 */
package com.elvafen.android.mobildialog3.model;

import com.google.gson.annotations.SerializedName;

public class ApiBody<T> {

    /**
     * Gson fills data from "availableCountries" or from any alternate key. A new endpoint whose
     * payload key is not in this list leaves data null.
     */
    @SerializedName(value = "availableCountries", alternate = { "facilitiesList",
            "installerInfo", "facilityDetails", "lastProcess", "rooms", "timeprogram",
            "accountSettings", "accountDetails", "notificationSettings", "networks",
            "currentPVMeteringInfo", "devices" })
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

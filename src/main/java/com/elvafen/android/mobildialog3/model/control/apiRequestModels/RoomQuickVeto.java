/*
 * Holds a room's temporary override as a duration and a temperature setpoint. It is a Realm
 * object, and Gson reads the duration from either duration or remainingDuration but always writes
 * it back as duration.
 */
package com.elvafen.android.mobildialog3.model.control.apiRequestModels;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class RoomQuickVeto extends RealmObject {

    @SerializedName(value = "duration", alternate = "remainingDuration")
    private int duration;
    @SerializedName("temperatureSetpoint")
    private float setpoint;

    public RoomQuickVeto() {

    }

    public RoomQuickVeto(final int duration, final float setpoint, final String apiversion) {
        this.duration = duration;
        this.setpoint = setpoint;
    }

    public int getDuration() {
        return duration;
    }

    public float getSetpoint() {
        return setpoint;
    }

    public void setDuration(final int duration) {
        this.duration = duration;
    }

    public void setSetpoint(final float setpoint) {
        this.setpoint = setpoint;
    }
}

/*
 * Holds one boolean flag for a room. Realm stores it, and a Parcel carries it as the int 1 for
 * true and 0 for false.
 */
package com.elvafen.android.mobildialog3.model.control.room;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class RoomConfiguration extends RealmObject implements Parcelable {

    public static final Creator<RoomConfiguration> CREATOR = new Creator<RoomConfiguration>() {

        @Override
        public RoomConfiguration createFromParcel(final Parcel source) {
            return new RoomConfiguration(source);
        }

        @Override
        public RoomConfiguration[] newArray(final int size) {
            return new RoomConfiguration[size];
        }
    };

    public RoomConfiguration() {
    }

    private RoomConfiguration(final Parcel in) {
        // Any value other than 1 reads back as false.
        settingCurrentTemperature = in.readInt() == 1;
    }

    private boolean settingCurrentTemperature;

    public boolean isSettingCurrentTemperature() {
        return settingCurrentTemperature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every instance returns the same fixed string, whatever its flag.
     */
    public String getId() {
        return "rbr_id";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(settingCurrentTemperature ? 1 : 0);
    }

}

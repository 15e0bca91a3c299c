/*
 * Represents a room that Realm stores under its integer index and that holds one
 * RoomConfiguration, and it can also travel through an Android Parcel. readAllRoomsFromRealm loads
 * every stored Room through RealmHelper, and getChecksum derives its value from the index alone.
 */
package com.elvafen.android.mobildialog3.model.control.room;

import com.elvafen.remotecontrol.database.realm.RealmHelper;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class Room extends RealmObject implements Parcelable {

    public static final Creator<Room> CREATOR = new Creator<Room>() {

        @Override
        public Room createFromParcel(final Parcel source) {
            return new Room(source);
        }

        @Override
        public Room[] newArray(final int size) {
            return new Room[size];
        }
    };
    /**
     * As the Realm primary key, the index identifies one stored Room.
     */
    @PrimaryKey
    private int roomIndex;
    private RoomConfiguration configuration;

    public Room() {
    }

    /**
     * Reads the configuration before the index, matching writeToParcel, and uses
     * RoomConfiguration's class loader to rebuild the nested object.
     */
    private Room(final Parcel in) {
        configuration = in.readParcelable(RoomConfiguration.class.getClassLoader());
        roomIndex = in.readInt();

    }

    public static List<Room> readAllRoomsFromRealm() {
        return RealmHelper.findAll(Room.class);
    }

    public int getChecksum() {
        // The configuration does not affect this value, so index 3 gives 30000 whatever the room
        // holds. Indexes above 214748 overflow int.
        return getRoomIndex() * 10000;
    }

    public RoomConfiguration getConfiguration() {
        return configuration;
    }

    public int getRoomIndex() {
        return roomIndex;
    }

    public void setConfiguration(final RoomConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setRoomIndex(final int roomIndex) {
        this.roomIndex = roomIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(configuration, flags);
        dest.writeInt(roomIndex);
    }

}

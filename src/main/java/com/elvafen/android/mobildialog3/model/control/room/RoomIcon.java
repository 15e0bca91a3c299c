/*
 * Stores a picture URI for a room in Realm, keyed by a string id and tagged with a facility serial
 * number.
 */
package com.elvafen.android.mobildialog3.model.control.room;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RoomIcon extends RealmObject {

    @PrimaryKey
    private String id;
    private String facilitySerialnumber;
    private String pictureUri;

    /**
     * Unlike the other fields, this one is public and has no accessors, and it is not part of the
     * primary key.
     */
    public int roomId;

    public RoomIcon() {
    }

    public String getFacilitySerialnumber() {
        return facilitySerialnumber;
    }

    public String getId() {
        return id;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public void setFacilitySerialnumber(final String facilitySerialnumber) {
        this.facilitySerialnumber = facilitySerialnumber;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setPictureUri(final String picture) {
        pictureUri = picture;
    }
}

/*
 * Invited additional user. Gson reads it from snake_case JSON keys, and it travels between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same five
 * strings in the same order: id, username, relation level, invitation status, email. A reorder on
 * one side alone shifts every later value. Both enums are written as their constant names and
 * rebuilt with valueOf.
 */
package com.elvafen.android.mobildialog3.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdditionalUser implements Parcelable {
    public enum InvitationStatus {
        PENDING, SUCCESSFUL;
    }

    public enum RelationLevel {
        PARTNER;
    }

    /**
     * Android uses this static CREATOR to rebuild instances, and arrays of them, from a Parcel. It
     * delegates to the Parcel constructor.
     */
    public static final Creator<AdditionalUser> CREATOR = new Parcelable.Creator<AdditionalUser>() {
        @Override
        public AdditionalUser createFromParcel(Parcel parcel) {
            return new AdditionalUser(parcel);
        }

        @Override
        public AdditionalUser[] newArray(int i) {
            return new AdditionalUser[i];
        }
    };
    /**
     * Maps the JSON key "_id". The other annotated fields map snake_case keys such as
     * "email_address".
     */
    @SerializedName(value = "_id")
    private String id;
    private String username;
    @SerializedName(value = "relation_level")
    private RelationLevel relationLevel;
    @SerializedName(value = "invitation_status")
    private InvitationStatus invitationStatus;
    @SerializedName(value = "email_address")
    private String email;

    public AdditionalUser() {
    }

    /**
     * Prefers the username and falls back to the email. For example, a pending invitee with only
     * an email shows that email. If both are null the result is null.
     */
    public String getDisplayName() {
        if (this.username != null) {
            return this.username;
        }
        return this.email;
    }

    public String getEmail() {
        return this.email;
    }

    public String getId() {
        return this.id;
    }

    public InvitationStatus getInvitationStatus() {
        return this.invitationStatus;
    }

    public RelationLevel getRelationLevel() {
        return this.relationLevel;
    }

    public String getUsername() {
        return this.username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInvitationStatus(InvitationStatus invitationStatus) {
        this.invitationStatus = invitationStatus;
    }

    public void setRelationLevel(RelationLevel relationLevel) {
        this.relationLevel = relationLevel;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.username);
        // Neither enum overrides toString, so the constant name is written, for example "PARTNER",
        // which is what valueOf expects on reading. Both enum fields must be non-null here, or
        // toString throws a NullPointerException.
        parcel.writeString(this.relationLevel.toString());
        parcel.writeString(this.invitationStatus.toString());
        parcel.writeString(this.email);
    }

    /**
     * @param parcel parcel the additional user is read from
     **/
    public AdditionalUser(Parcel parcel) {
        this.id = parcel.readString();
        this.username = parcel.readString();
        // valueOf throws IllegalArgumentException if the string is not a constant name of the
        // enum. The read order must match the write order above.
        this.relationLevel = RelationLevel.valueOf(parcel.readString());
        this.invitationStatus = InvitationStatus.valueOf(parcel.readString());
        this.email = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }
}

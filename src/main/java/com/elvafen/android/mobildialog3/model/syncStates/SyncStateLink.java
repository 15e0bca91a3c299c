/*
 * Realm-persisted link made of a relation name and a resource link, where the resource link is the
 * primary key; it is Parcelable so it can be nested inside a SyncState parcel. getChecksum
 * combines both strings, and SyncState's own checksum reuses the resource link part. The Parcel
 * write and read paths handle rel then resourceLink and must stay in step.
 */
package com.elvafen.android.mobildialog3.model.syncStates;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_elvafen_android_mobildialog3_model_syncStates_SyncStateLinkRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class SyncStateLink extends RealmObject implements Parcelable,
        com_elvafen_android_mobildialog3_model_syncStates_SyncStateLinkRealmProxyInterface {

    private String rel;

    /**
     * Realm uses this as the identity of the link, so two SyncStates pointing at the same resource
     * link share one stored row; it must be unique across stored links.
     */
    @PrimaryKey
    private String resourceLink;

    /**
     * Managed Realm proxies need their object context injected before fields are touched.
     */
    public SyncStateLink() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Adds the hashes of rel and resourceLink, each null counting as 0, so an empty link gives 0
     * and swapping the two values gives the same sum.
     */
    public int getChecksum() {
        return (realmGet$rel() != null ? realmGet$rel().hashCode() : 0)
                + (realmGet$resourceLink() != null ? realmGet$resourceLink().hashCode() : 0);
    }

    public String getRel() {
        return realmGet$rel();
    }

    public void setRel(final String rel) {
        realmSet$rel(rel);
    }

    public String getResourceLink() {
        return realmGet$resourceLink();
    }

    public void setResourceLink(final String resource) {
        realmSet$resourceLink(resource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Order rel then resourceLink is the parcel format read back by the Parcel constructor.
        dest.writeString(realmGet$rel());
        dest.writeString(realmGet$resourceLink());
    }

    public static final Creator<SyncStateLink> CREATOR = new Creator<SyncStateLink>() {
        @Override
        public SyncStateLink createFromParcel(final Parcel source) {
            return new SyncStateLink(source);
        }

        @Override
        public SyncStateLink[] newArray(final int size) {
            return new SyncStateLink[size];
        }
    };

    /**
     * Must read the strings in the same order writeToParcel wrote them, or rel and resourceLink
     * would be swapped.
     */
    public SyncStateLink(final Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$rel(in.readString());
        realmSet$resourceLink(in.readString());
    }

    // Field accessors required by the Realm proxy interface
    @Override
    public String realmGet$rel() {
        return rel;
    }

    @Override
    public String realmGet$resourceLink() {
        return resourceLink;
    }

    @Override
    public void realmSet$rel(final String rel) {
        this.rel = rel;
    }

    @Override
    public void realmSet$resourceLink(final String resourceLink) {
        this.resourceLink = resourceLink;
    }
}

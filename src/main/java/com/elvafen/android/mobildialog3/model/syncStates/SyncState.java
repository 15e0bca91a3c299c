/*
 * Realm-persisted sync record made of a state string, a millisecond timestamp and a SyncStateLink,
 * which can also be passed through Android Parcels. The state is stored as the name of a
 * SyncStateType constant and converted back through valueOf, with OUTDATED returned when nothing
 * is set. getChecksum folds the state and the link's resource link into one int. writeToParcel and
 * the Parcel constructor must handle state, timestamp and link in the same order.
 */
package com.elvafen.android.mobildialog3.model.syncStates;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.com_elvafen_android_mobildialog3_model_syncStates_SyncStateRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncState extends RealmObject implements Parcelable,
        com_elvafen_android_mobildialog3_model_syncStates_SyncStateRealmProxyInterface {

    /**
     * Holds the name of a SyncStateType constant as written by setState; any other non-null text
     * makes getState and isPending throw IllegalArgumentException from valueOf.
     */
    private String state;

    private long timestamp;

    private SyncStateLink link;

    public enum SyncStateType {
        INITIALIZING,
        SYNCED,
        OUTDATED,
        PENDING
    }

    /**
     * When Realm instantiates this class as a managed proxy, the object context must be injected
     * before any field access.
     */
    public SyncState() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sums the state hash and the link's resourceLink hash, with each null part counting as 0, so
     * a record with no state and no link yields 0; the link's rel is not part of this value.
     */
    public int getChecksum() {
        return (realmGet$state() != null ? realmGet$state().hashCode() : 0)
                + (realmGet$link() != null && realmGet$link().getResourceLink() != null
                        ? realmGet$link().getResourceLink().hashCode() : 0);
    }

    /**
     * A null state is reported as OUTDATED rather than throwing.
     */
    public SyncStateType getState() {
        if (realmGet$state() != null) {
            return SyncStateType.valueOf(realmGet$state());
        }
        return SyncStateType.OUTDATED;
    }

    public void setState(final SyncStateType syncState) {
        realmSet$state(syncState.toString());
    }

    /**
     * Needs a non-null state: unlike getState there is no OUTDATED fallback, and valueOf(null)
     * throws NullPointerException.
     */
    public boolean isPending() {
        return SyncStateType.PENDING.equals(SyncStateType.valueOf(realmGet$state()));
    }

    /**
     * Returns display text, not the stored long; the raw millisecond value is not exposed by any
     * getter here.
     */
    public String getTimestamp() {
        return getFormattedTimestampString(realmGet$timestamp());
    }

    public void setTimestamp(final long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public SyncStateLink getLink() {
        return realmGet$link();
    }

    public void setLink(final SyncStateLink link) {
        realmSet$link(link);
    }

    @SuppressLint("SimpleDateFormat")
    private String getFormattedTimestampString(final long calendarTimestamp) {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // the pattern omits the year and uses the default time zone.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM. - HH:mm");
        return simpleDateFormat.format(new Date(calendarTimestamp));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format and must match the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(realmGet$state());
        dest.writeLong(realmGet$timestamp());
        dest.writeParcelable(realmGet$link(), flags);
    }

    public static final Creator<SyncState> CREATOR = new Creator<SyncState>() {
        @Override
        public SyncState createFromParcel(final Parcel source) {
            return new SyncState(source);
        }

        @Override
        public SyncState[] newArray(final int size) {
            return new SyncState[size];
        }
    };

    /**
     * Reads state, timestamp and link in exactly the order writeToParcel wrote them; the class
     * loader lets the nested SyncStateLink be rebuilt.
     */
    public SyncState(final Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$state(in.readString());
        realmSet$timestamp(in.readLong());
        realmSet$link((SyncStateLink) in.readParcelable(SyncStateLink.class.getClassLoader()));
    }

    // Field accessors required by the Realm proxy interface
    @Override
    public SyncStateLink realmGet$link() {
        return link;
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$link(final SyncStateLink link) {
        this.link = link;
    }

    @Override
    public void realmSet$state(final String state) {
        this.state = state;
    }

    @Override
    public void realmSet$timestamp(final long timestamp) {
        this.timestamp = timestamp;
    }
}

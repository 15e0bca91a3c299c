/*
 * Stores a status as the name of a Status constant in one string field of a Realm object and turns
 * it back into the enum on read. The public getters and setters go through the realmGet$ and
 * realmSet$ accessors, not the field, so a Realm proxy subclass that overrides those accessors
 * supplies the stored value.
 */
package com.elvafen.android.mobildialog3.model.onboarding;

import io.realm.RealmObject;
import io.realm.com_elvafen_android_mobildialog3_model_onboarding_StatusTypeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class StatusType extends RealmObject
        implements com_elvafen_android_mobildialog3_model_onboarding_StatusTypeRealmProxyInterface {
    /**
     * Values are stored by constant name, so a renamed constant makes rows stored under the old
     * name read back as UNKNOWN.
     */
    public enum Status {
        ONLINE,
        OFFLINE,
        UPDATE_NOT_PENDING,
        UPDATE_PENDING,
        INSTALLABLE,
        NOT_INSTALLABLE,
        UNKNOWN;
    }

    private String status;

    public StatusType() {
        // Realm-managed proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Equal stored names give equal checksums, and an unset status gives 0.
     */
    public int getChecksum() {
        return realmGet$status() != null ? realmGet$status().hashCode() : 0;
    }

    /**
     * valueOf needs an exact constant name, so text such as "online" in lower case throws and
     * yields UNKNOWN.
     */
    public Status getStatus() {
        try {
            return Status.valueOf(realmGet$status());
        } catch (IllegalArgumentException e) {
            return Status.UNKNOWN;
        }
    }

    public void setStatus(Status status) {
        realmSet$status(status.toString());
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }
}

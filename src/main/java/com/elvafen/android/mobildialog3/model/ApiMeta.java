/*
 * Metadata block of an API response, holding a firmware update status, an online status and a list
 * of sync states, all filled by Gson. A field missing from the JSON stays null, so callers must
 * check before use.
 */
package com.elvafen.android.mobildialog3.model;

import com.google.gson.annotations.SerializedName;
import com.elvafen.android.mobildialog3.model.onboarding.StatusType;
import com.elvafen.android.mobildialog3.model.syncStates.SyncState;

import java.util.List;

public class ApiMeta {
    private StatusType firmwareUpdateStatus;
    private StatusType onlineStatus;
    /**
     * The JSON key is "resourceState", not the field name. Without this annotation the list would
     * stay null.
     */
    @SerializedName("resourceState")
    private List<SyncState> syncStates;

    public StatusType getFirmwareUpdateStatus() {
        return firmwareUpdateStatus;
    }

    public StatusType getOnlineStatus() {
        return onlineStatus;
    }

    public List<SyncState> getSyncStates() {
        return syncStates;
    }

    public void setFirmwareUpdateStatus(StatusType firmwareUpdateStatus) {
        this.firmwareUpdateStatus = firmwareUpdateStatus;
    }

    public void setOnlineStatus(StatusType onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setSyncStates(List<SyncState> syncStates) {
        this.syncStates = syncStates;
    }
}

/*
 * Holds the box's online, facility-installation and firmware-update statuses as a Realm object. It
 * derives a summed checksum and several state flags from them. It persists a single instance by
 * clearing every stored BoxStatus and StatusType row before saving, so writeToRealm replaces the
 * old state and readFromRealm reads it back.
 */
package com.elvafen.android.mobildialog3.model.onboarding

import com.elvafen.remotecontrol.database.realm.RealmUtils
import io.realm.RealmObject

open class BoxStatus : RealmObject() {

    var onlineStatus: StatusType? = null

    var facilityInstallationStatus: StatusType? = null

    var firmwareUpdateStatus: StatusType? = null

    /**
     * Adds the three status checksums, with a null status counted as 0; for example 3, null and 5
     * give 8.
     */
    val checksum: Int
        get() {
            val onlineStatusChecksum = this.onlineStatus?.checksum ?: 0
            val facilityInstallationStatusChecksum = this.facilityInstallationStatus?.checksum ?: 0
            val firmwareUpdateStatusChecksum = this.firmwareUpdateStatus?.checksum ?: 0
            return onlineStatusChecksum + facilityInstallationStatusChecksum + firmwareUpdateStatusChecksum
        }



    /**
     * The online status must be present and ONLINE, while a missing firmware update status counts
     * as not pending.
     */
    val isOnlineAndUpdateNotPending: Boolean
        get() = this.onlineStatus != null && this.onlineStatus?.status === StatusType.Status.ONLINE && (this.firmwareUpdateStatus == null || this.firmwareUpdateStatus?.status === StatusType.Status.UPDATE_NOT_PENDING)

    /**
     * Requires both onlineStatus and firmwareUpdateStatus to be non-null; if either is null, the
     * !! throws a NullPointerException.
     */
    val isOfflineAndUpdateNotPending: Boolean
        get() = this.onlineStatus!!.status == StatusType.Status.OFFLINE && this.firmwareUpdateStatus!!.status === StatusType.Status.UPDATE_NOT_PENDING


    val isUpdatePending: Boolean
        get() = this.firmwareUpdateStatus != null && this.firmwareUpdateStatus?.status === StatusType.Status.UPDATE_PENDING

    // removes the stored BoxStatus and StatusType entries before writing this status
    fun writeToRealm() {
        deleteClassWithSubClassesInRealm()
        RealmUtils.saveObject(this)
    }

    companion object {

        /**
         * The nullable return type allows for nothing having been stored yet.
         */
        fun readFromRealm(): BoxStatus? {
            return RealmUtils.readObject(BoxStatus::class.java)
        }

        /**
         * Clears the StatusType rows together with BoxStatus, so the nested statuses of the
         * previous write are not left behind.
         */
        fun deleteClassWithSubClassesInRealm() {
            val realmObjectsToBeDeleted: MutableList<Class<out RealmObject>> = ArrayList<Class<out RealmObject>>()
            realmObjectsToBeDeleted.add(StatusType::class.java)
            realmObjectsToBeDeleted.add(BoxStatus::class.java)
            RealmUtils.deleteClasses(realmObjectsToBeDeleted)
        }
    }
}

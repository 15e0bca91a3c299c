/*
 * A mutable holder for one facility's data: identity, gateway and firmware details, network
 * addresses, quick and away modes, status flags and sync states. It has no methods, so callers set
 * its fields directly. A null field means the value is not yet known. isOffline and isSelected
 * start false, while isDhwAvailable and isCirculationAvailable start true.
 */
package com.elvafen.remotecontrol.model.app

import com.elvafen.remotecontrol.enums.Capability
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.enums.SupportedBrand
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import org.threeten.bp.LocalDateTime

/**
 * Class to wrap system informations together with system control status information
 */
class Facility {
    /**
     * Has no default value, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var serialNumber: String
    var name: String = ""
    var installedCountry: String? = null
    var timeZoneStr: String? = null
    var gatewayTime: LocalDateTime? = null
    var firmwareVersion: String? = null
    var gatewayType: GatewayType? = null
    var supportedBrand: SupportedBrand? = null
    var type: SystemcontrollerType? = null
    var macAddressEthernet: String? = null
    var macAddressWlanAp: String? = null
    var macAddressWlanClient: String? = null
    var quickMode: QuickMode? = null
    var awayMode: QuickMode? = null
    var isOffline: Boolean = false
    var isEcoMode: Boolean? = null
    var isUpdating: Boolean? = null
    var isSelected: Boolean = false
    var systemControlStatus: SystemControlStatus? = null
    var migrationStatus: MigrationStatus? = null
    var hvacMessageSyncState: SyncState? = null
    var syncState: SyncState? = null
    var isDhwAvailable = true
    var isCirculationAvailable = true
    /**
     * Starts empty, so capability checks find nothing until the list is filled.
     */
    var capabilities: List<Capability> = emptyList()
}

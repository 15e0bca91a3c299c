/*
 * Runs the app against a fixed demo system held in memory instead of a server. Constant
 * facilities, zones, report items, EEBus nodes and migration tokens are defined here, and init
 * stores the demo data in the DAOs that this object inherits from Repository. Most write methods
 * pass the changed object to executeChangeOnFacility or executeChangeOnFacilityModule, which
 * launch a coroutine that updates the DAO and then report success, so readers of the LiveData
 * getters see the new values. Features the demo lacks either only log, report success without
 * doing anything, or show a toast and call the error handler. The in-memory state that changes is
 * the trust flag of the nodes in eebusNodes and currentMigrationToken.
 */
package com.elvafen.remotecontrol.repository

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.LiveData
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.HttpError
import com.elvafen.android.mobildialog3.model.account.AdditionalUser
import com.elvafen.android.mobildialog3.model.help.feedback.Feedback
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.BrandSettings
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.api.model.ApiEMStrategiesResponse
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets
import com.elvafen.remotecontrol.api.model.MigrationTokenWrapper
import com.elvafen.remotecontrol.enums.Capability
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.enums.MigrationStatus
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.enums.ReportEnergyType
import com.elvafen.remotecontrol.enums.ReportFunctionType
import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.enums.ReportValueType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.enums.systemcontrol.ActiveZoneFunction
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.FacilityModuleReference
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.model.app.InstallerInformation
import com.elvafen.remotecontrol.model.app.QuickMode
import com.elvafen.remotecontrol.model.app.SystemControlStatus
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.model.app.User
import com.elvafen.remotecontrol.model.app.report.ReportItem
import com.elvafen.remotecontrol.utils.LogTags
import org.threeten.bp.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * As a Kotlin object there is one instance per process, so changes to eebusNodes and
 * currentMigrationToken are seen by every caller until the process ends.
 */
object DemoRepository : Repository() {

    /**
     * Tag used by every Log call in this object.
     */
    internal val tag = LogTags.getTag(this)
    /**
     * Fetched once when the object is initialised, so getFacilitiesLiveData gives every caller
     * this same LiveData. getSelectedFacilityLiveData, by contrast, asks the DAO again on each
     * call.
     */
    private val facilitiesLiveData = facilityDao.getFacilitiesLive()

    /**
     * Passed unchanged, and in this order, to the handler of requestUpdateOfAvailableCountries.
     */
    internal val countryCodes = listOf("GB", "DE", "ES", "NO")

    /**
     * Inserted by init after the rest of the demo data. All four items are HVAC_LIVE_DATA and
     * already SYNCED. Values are Floats, so 2.8f is held as the nearest float, about 2.79999995,
     * while 6.0f, 55.0f and 56.0f are exact.
     */
    internal val liveDataReportItems = listOf(
        ReportItem(
            key = "WaterPressureSensor",
            deviceId = "Control_SYS_MultiMatic",
            deviceName = "sensoCOMFORT",
            type = ReportType.HVAC_LIVE_DATA,
            name = "Water pressure",
            value = 2.8f,
            unit = "bar",
            valueType = ReportValueType.PRESSURE,
            syncState = SyncState.SYNCED
        ),
        ReportItem(
            key = "BrinePressure",
            deviceId = "ll_HMU00_0304_flexotherm_PR_EBUS",
            deviceName = "flexoTHERM",
            type = ReportType.HVAC_LIVE_DATA,
            name = "Brine pressure",
            value = 6.0f,
            unit = "bar",
            valueType = ReportValueType.PRESSURE,
            syncState = SyncState.SYNCED
        ),
        ReportItem(
            key = "DomersticHotWaterTankTemperature",
            deviceId = "Control_DHW",
            deviceName = "DHW",
            type = ReportType.HVAC_LIVE_DATA,
            name = "Hot water tank temperature",
            value = 55.0f,
            unit = "°C",
            valueType = ReportValueType.TEMPERATURE,
            syncState = SyncState.SYNCED
        ),
        ReportItem(
            key = "FlowTemperatureSensor",
            deviceId = "Control_CC1",
            deviceName = "Heating circuit",
            type = ReportType.HVAC_LIVE_DATA,
            name = "Flow temperature",
            value = 56.0f,
            unit = "°C",
            valueType = ReportValueType.TEMPERATURE,
            syncState = SyncState.SYNCED
        )
    )

    /**
     * Each key is the deviceId plus "_" and an index counted per device, for example "_0" to "_3"
     * for one device and "_0" to "_5" for another. value is a Float: 1555575.1f is stored as
     * 1555575.125, since floats near 1.5 million are spaced 0.125 apart. 21158000.0f is exact,
     * since the spacing at that size is 2.
     */
    internal val historicalReportItems = listOf(
        ReportItem(
            key = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0_0",
            deviceId = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0",
            deviceName = "ecoTEC Exclusiv",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
                reportFunctionType = ReportFunctionType.DHW
            ),
            value = 1555575.1f,
            function = ReportFunctionType.DHW,
            energyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0_1",
            deviceId = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0",
            deviceName = "ecoTEC Exclusiv",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_PRIMARY_ENERGY,
                reportFunctionType = ReportFunctionType.DHW
            ),
            value = 1555575.1f,
            function = ReportFunctionType.DHW,
            energyType = ReportEnergyType.CONSUMED_PRIMARY_ENERGY,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0_2",
            deviceId = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0",
            deviceName = "ecoTEC Exclusiv",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
                reportFunctionType = ReportFunctionType.CENTRAL_HEATING
            ),
            value = 1555575.1f,
            function = ReportFunctionType.CENTRAL_HEATING,
            energyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0_3",
            deviceId = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0",
            deviceName = "ecoTEC Exclusiv",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_PRIMARY_ENERGY,
                reportFunctionType = ReportFunctionType.CENTRAL_HEATING
            ),
            value = 1555575.1f,
            function = ReportFunctionType.CENTRAL_HEATING,
            energyType = ReportEnergyType.CONSUMED_PRIMARY_ENERGY,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_0",
            deviceId = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
                reportFunctionType = ReportFunctionType.CENTRAL_HEATING
            ),
            value = 7798000.0f,
            function = ReportFunctionType.CENTRAL_HEATING,
            energyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_1",
            deviceId = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
                reportFunctionType = ReportFunctionType.CENTRAL_HEATING
            ),
            value = 21158000.0f,
            function = ReportFunctionType.CENTRAL_HEATING,
            energyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_2",
            deviceId = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
                reportFunctionType = ReportFunctionType.COOLING
            ),
            value = 302000.0f,
            function = ReportFunctionType.COOLING,
            energyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_3",
            deviceId = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
                reportFunctionType = ReportFunctionType.COOLING
            ),
            value = 1196000.0f,
            function = ReportFunctionType.COOLING,
            energyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_4",
            deviceId = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
                reportFunctionType = ReportFunctionType.DHW
            ),
            value = 3621000.0f,
            function = ReportFunctionType.DHW,
            energyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_5",
            deviceId = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
                reportFunctionType = ReportFunctionType.DHW
            ),
            value = 7837000.0f,
            function = ReportFunctionType.DHW,
            energyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "ll_VPMS0_0243_vpms_PR_EBUS,8,0_0",
            deviceId = "ll_VPMS0_0243_vpms_PR_EBUS,8,0",
            deviceName = "auroFLOW",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.SOLAR_YIELD,
                reportFunctionType = ReportFunctionType.DHW
            ),
            value = 1555575.0f,
            function = ReportFunctionType.DHW,
            energyType = ReportEnergyType.SOLAR_YIELD,
            from = "2019-08-30",
            to = "2019-09-11"
        ),
        ReportItem(
            key = "ll_VPMW0_0244_vpmw_PR_EBUS,8,0_0",
            deviceId = "ll_VPMW0_0244_vpmw_PR_EBUS,8,0",
            deviceName = "aguaFLOW",
            type = ReportType.HVAC_HISTORICAL,
            name = buildReportName(
                reportEnergyType = ReportEnergyType.SOLAR_YIELD,
                reportFunctionType = ReportFunctionType.DHW
            ),
            value = 7837000.0f,
            function = ReportFunctionType.DHW,
            energyType = ReportEnergyType.SOLAR_YIELD,
            from = "2019-08-30",
            to = "2019-09-11"
        )
    )

    /**
     * Returned by getOwnShipNodeInfo as this system's own node. It is not in eebusNodes, so
     * trustEebusDevice and untrustEebusDevice cannot find its ski and will call their error
     * handler for it.
     */
    private val gatewayNode = EEBusShipNode(
        ski = "1234567890",
        brand = "Example Brand",
        type = "Gateway",
        model = "VR921",
        isSpineEnabled = true,
        name = "VR921"
    )

    /**
     * The four nodes cover untrusted, trusted only, trusted and connected, and trusted but not
     * available. No method here adds or removes nodes; only isTrusted is changed, in place.
     * Lookups by ski take the first match, so the skis must stay distinct for trust changes to
     * reach the intended node.
     */
    private val eebusNodes = mutableListOf(
        EEBusShipNode(
            ski = "47110815",
            brand = "Custom brand",
            type = "Gateway",
            model = "EEBus model",
            isSpineEnabled = true,
            name = "not trusted EEBus device",
            isTrusted = false,
            isConnected = false,
            isAvailable = true
        ),
        EEBusShipNode(
            ski = "987654321",
            brand = "Custom brand",
            type = "Gateway",
            model = "EEBus model",
            isSpineEnabled = true,
            name = "trusted but not connected device",
            isTrusted = true,
            isConnected = false,
            isAvailable = true
        ),
        EEBusShipNode(
            ski = "456789123",
            brand = "Custom brand",
            type = "Gateway",
            model = "EEBus model",
            isSpineEnabled = true,
            name = "trusted and connected EEBus device",
            isTrusted = true,
            isConnected = true,
            isAvailable = true
        ),
        EEBusShipNode(
            ski = "654123987",
            brand = "Custom brand",
            type = "Gateway",
            model = "EEBus model",
            isSpineEnabled = true,
            name = "trusted and not available EEBus device",
            isTrusted = true,
            isConnected = false,
            isAvailable = false
        )
    )

    /**
     * Holds a single facility. selectFacility compares its serialNumber with the one asked for.
     */
    internal val demoFacilities = listOf(
        Facility().apply {
            name = "Demo"
            serialNumber = "00000000000000000000000000N0"
            // LocalDateTime.now() is read once, when the object is first used, so this status time
            // stays at that moment and does not advance later.
            systemControlStatus =
                SystemControlStatus(LocalDateTime.now(), 13.5f)
            // Marks the one demo facility as the selected one, which the selected-facility queries
            // used by other methods depend on once init has stored it.
            isSelected = true
            isOffline = false
            // requestMigrationState reports this value once the facility is stored.
            // triggerMigration and postponeMigration do not change it.
            migrationStatus = MigrationStatus.NOT_SCHEDULED
            capabilities =
                listOf(Capability.ROOM_BY_ROOM, Capability.SYSTEMCONTROL_MULTIMATIC, Capability.SPINE)
            // The type decides which zones filterModulesByType keeps. The version check is read
            // only once, at initialisation, so a later change to it has no effect here until the
            // process restarts.
            type =
                if (BrandSettings.VersionCheck.isMultimaticEnabled()) SystemcontrollerType.MULTIMATIC else SystemcontrollerType.SENSO
            installedCountry = "DE"
            // Like the status time above, this is fixed at first use and does not tick.
            gatewayTime = LocalDateTime.now()
            syncState = SyncState.SYNCED
        }
    )

    /**
     * Rooms use ids 0 to 3, the multimatic zones 4 and 5, the senso zones 10 and 11, DHW 7,
     * circulation 8 and ventilation 9. Ids 5 and 11 each occur twice, once as a heating zone type
     * and once as a cooling zone type. findFacilityModule and selectFacilityModule take both type
     * and id, and that pair tells them apart. Each create*Program call builds new objects, so no
     * two modules share a schedule. The room names are looked up in the string resources once, at
     * initialisation.
     */
    private val demoModules = listOf(
        FacilityModule(
            iconId = IconId.LIVING_ROOM,
            id = "0",
            type = FacilityModuleType.ROOM,
            name = StringResources.getStringForTi(R.string.ti_rbrwizCreateRoom_view_defaultNameLiving_label),
            measuredTemperature = 22.5f,
            daySetPoint = 22.5f,
            humidity = 43.0f,
            operationMode = OperationMode.AUTO,
            timeProgram = createRoomTimeProgram(),
            hmipDevices = arrayListOf(
                HmipDevice("thermostat", "1234567890ABCDDEF", HmipDeviceType.THERMOSTAT, false, false),
                HmipDevice("valve_1", "234567890ABCDDEF1", HmipDeviceType.VALVE, false, false),
                HmipDevice("valve_2", "34567890ABCDDEF12", HmipDeviceType.VALVE, false, false)
            ),
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            iconId = IconId.KITCHEN,
            id = "1",
            type = FacilityModuleType.ROOM,
            name = StringResources.getStringForTi(R.string.ti_rbrwizCreateRoom_view_defaultNameKitchen_label),
            measuredTemperature = 22.5f,
            daySetPoint = 23.5f,
            humidity = 76.0f,
            operationMode = OperationMode.AUTO,
            timeProgram = createRoomTimeProgram(),
            hmipDevices = arrayListOf(
                HmipDevice("thermostat", "1234567890ABCDDEF", HmipDeviceType.THERMOSTAT, false, false),
                HmipDevice("valve_1", "234567890ABCDDEF1", HmipDeviceType.VALVE, false, false),
                HmipDevice("valve_2", "34567890ABCDDEF12", HmipDeviceType.VALVE, false, false)
            ),
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            iconId = IconId.HOBBY_ROOM,
            id = "2",
            type = FacilityModuleType.ROOM,
            name = StringResources.getStringForTi(R.string.ti_rbrwizCreateRoom_view_defaultNameHobby_label),
            measuredTemperature = 21.0f,
            daySetPoint = 22.5f,
            humidity = 76.0f,
            operationMode = OperationMode.AUTO,
            timeProgram = createRoomTimeProgram(),
            activeZoneFunction = ActiveZoneFunction.COOLING,
            hmipDevices = arrayListOf(
                HmipDevice("thermostat", "1234567890ABCDDEF", HmipDeviceType.THERMOSTAT, false, false),
                HmipDevice("valve_1", "234567890ABCDDEF1", HmipDeviceType.VALVE, false, false),
                HmipDevice("valve_2", "34567890ABCDDEF12", HmipDeviceType.VALVE, false, false)
            ),
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            iconId = IconId.TECHNICAL_ROOM,
            id = "3",
            type = FacilityModuleType.ROOM,
            name = StringResources.getStringForTi(R.string.ti_rbrwizCreateRoom_view_defaultNameTechnical_label),
            measuredTemperature = 22.5f,
            daySetPoint = 23.5f,
            humidity = 76.0f,
            operationMode = OperationMode.AUTO,
            timeProgram = createRoomTimeProgram(),
            hmipDevices = arrayListOf(
                HmipDevice("thermostat", "1234567890ABCDDEF", HmipDeviceType.THERMOSTAT, false, false),
                HmipDevice("valve_1", "234567890ABCDDEF1", HmipDeviceType.VALVE, false, false),
                HmipDevice("valve_2", "34567890ABCDDEF12", HmipDeviceType.VALVE, false, false)
            ),
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.MULTIMATIC_HEATING_ZONE,
            id = "4",
            name = "Zone 1",
            activeZoneFunction = ActiveZoneFunction.HEATING,
            operationMode = OperationMode.AUTO,
            timeProgram = createMultimaticHeatingProgram(),
            measuredTemperature = 20.2f,
            manualSetpoint = 22.0f,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.MULTIMATIC_HEATING_ZONE,
            id = "5",
            name = "Zone 2",
            activeZoneFunction = ActiveZoneFunction.COOLING,
            operationMode = OperationMode.MANUAL,
            timeProgram = createMultimaticHeatingProgram(),
            measuredTemperature = 20.2f,
            manualSetpoint = 22.0f,
            isManualCoolingActive = true,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.MULTIMATIC_COOLING_ZONE,
            id = "5",
            name = "Zone 2",
            activeZoneFunction = ActiveZoneFunction.COOLING,
            operationMode = OperationMode.MANUAL,
            timeProgram = createMultimaticCoolingProgram(),
            measuredTemperature = 20.2f,
            manualSetpoint = 17.5f,
            daySetPoint = 17.0f,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.SENSO_HEATING_ZONE,
            id = "10",
            name = "Zone 1",
            activeZoneFunction = ActiveZoneFunction.HEATING,
            operationMode = OperationMode.AUTO,
            timeProgram = createSensoHeatingProgram(),
            measuredTemperature = 22.2f,
            daySetPoint = 20.5f,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.SENSO_HEATING_ZONE,
            id = "11",
            name = "Zone 2",
            activeZoneFunction = ActiveZoneFunction.COOLING,
            operationMode = OperationMode.MANUAL,
            timeProgram = createSensoHeatingProgram(),
            measuredTemperature = 22.2f,
            daySetPoint = 20.5f,
            isManualCoolingActive = true,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.SENSO_COOLING_ZONE,
            id = "11",
            name = "Zone 2",
            activeZoneFunction = ActiveZoneFunction.COOLING,
            operationMode = OperationMode.MANUAL,
            timeProgram = createSensoCoolingProgram(),
            measuredTemperature = 22.2f,
            daySetPoint = 17.5f,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            iconId = IconId.HOTWATER,
            type = FacilityModuleType.DHW,
            id = "7",
            name = "DHW",
            operationMode = OperationMode.AUTO,
            timeProgram = createDhwTimeProgram(),
            measuredTemperature = 40f,
            daySetPoint = 55f,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            iconId = IconId.CIRCULATION,
            type = FacilityModuleType.CIRCULATION,
            id = "8",
            name = "Circulation",
            operationMode = OperationMode.AUTO,
            timeProgram = createDefaultTimeProgram(),
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            iconId = IconId.VENTILATION,
            type = FacilityModuleType.VENTILATION,
            id = "9",
            name = "Ventilation",
            operationMode = OperationMode.AUTO,
            timeProgram = createVentilationTimeProgram(),
            syncState = SyncState.SYNCED
        )
    )

    /**
     * getNewMigrationToken steps through these three in list order and wraps around at the end.
     */
    private val migrationTokens = listOf(
        MigrationTokenWrapper(
            migration_token = "h3lpm3",
            firebase_link = "https://bfy.tw/OoaF"
        ),
        MigrationTokenWrapper(
            migration_token = "pr150n",
            firebase_link = "https://bfy.tw/OoaF"
        ),
        MigrationTokenWrapper(
            migration_token = "35c4p3",
            firebase_link = "https://bfy.tw/OoaF"
        )
    )

    /**
     * Starts at the first token, so the first call to getNewMigrationToken hands out the second
     * one: index 0 moves to 1.
     */
    private var currentMigrationToken =
        migrationTokens.first()

    //================ overwrite ================//

    override fun writePushNotificationSetting(setActive: Boolean) {
        // Only logs the value in a coroutine. No setting is stored or changed.
        GlobalScope.launch { Log.d(tag, "push notification setting: $setActive") }
    }

    /**
     * The module passed in already carries the new value. The whole module is written back through
     * executeChangeOnFacilityModule, and the handler gets success after the DAO update returns.
     */
    override fun writeDaySetpoint(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    /**
     * Takes the same path as writeDaySetpoint, so a setback write and a day write have the same
     * effect here: the module as passed is stored.
     */
    override fun writeSetbackSetpoint(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    /**
     * Asks the DAO for a new LiveData on every call instead of caching it like facilitiesLiveData.
     */
    override fun getSelectedFacilityLiveData() = this.facilityDao.getSelectedFacilityLive()

    /**
     * handler may be null. The facility is still written, but then no caller is told when the
     * write finishes.
     */
    override fun writeSystemControllerTime(
        facility: Facility,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        this.executeChangeOnFacility(GlobalScope, facility, handler)
    }

    /**
     * Comes straight from the DAO; what counts as the selected module is decided by its query.
     */
    override fun getSelectedModuleLiveData() =
        this.facilityModuleDao.getFacilityModuleLiveData()

    /**
     * successHandler is a plain lambda, not a RequestCallback, so the call below resolves to the
     * private overload of executeChangeOnFacilityModule.
     */
    override fun writeTimeProgram(
        facilityModule: FacilityModule,
        successHandler: () -> Any,
        errorHandler: (() -> Any)?
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, successHandler)
    }

    /**
     * A suspend delegate to getAnyFacilityModule of the DAO, so it must be called from a
     * coroutine.
     */
    override suspend fun getSelectedModule() = this.facilityModuleDao.getAnyFacilityModule()

    /**
     * A suspend delegate that reads the facility the DAO treats as selected.
     */
    override suspend fun getSelectedFacility() = this.facilityDao.loadSelectedFacility()

    override fun getShipNodes(
        successHandler: (nodes: List<EEBusShipNode>) -> Any,
        errorHandler: (() -> Any)?
    ) {
        // Hands out the mutable list itself, so nodes later changed by trustEebusDevice or
        // untrustEebusDevice show the new state through this reference. The handler runs on the
        // caller's thread.
        successHandler.invoke(eebusNodes)
    }

    /**
     * The user and both passwords are neither checked nor stored. The handler, if given, receives
     * success from a GlobalScope coroutine.
     */
    override fun writeUserData(
        newUser: User,
        oldPassword: String,
        newPassword: String,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        GlobalScope.launch { handler?.onSuccess(Unit) }
    }


    /**
     * Calls success at once on the caller's thread, not in a coroutine, and sends no invitation
     * anywhere.
     */
    override fun inviteUserToFacility(
        email: String,
        successHandler: () -> Unit,
        errorHandler: (() -> Unit)?
    ) {
        successHandler.invoke()
    }

    /**
     * success runs on a Dispatchers.Default thread, so a handler that touches views has to switch
     * to the main thread itself.
     */
    override fun postponeMigration(successHandler: (() -> Any?)?, errorHandler: (() -> Any?)?) {
        CoroutineScope(Dispatchers.Default).launch {
            successHandler?.invoke()
        }
    }

    /**
     * Not an override. It calls success synchronously on the caller's thread and changes no stored
     * state.
     */
    fun dismissMigration(
        successHandler: (() -> Any?)?,
        errorHandler: (() -> Any?)?
    ) {
        successHandler?.invoke()
    }

    /**
     * Only logs. Facilities reach the DAO through init, not through this call.
     */
    override fun requestAvailableFacilities() {
        Log.d(tag, "request available facilities")
    }

    /**
     * Each call inserts the whole historical list again on a background thread. Nothing is
     * fetched.
     */
    override fun requestAvailableHistoricalReports() {
        CoroutineScope(Dispatchers.Default).launch {
            this@DemoRepository.reportItemDao.insertAll(historicalReportItems)
        }
    }

    /**
     * Only logs, from a background coroutine.
     */
    override fun requestAvailableHvacMessages() {
        CoroutineScope(Dispatchers.Default).launch {
            Log.d(tag, "request available hvac messages")
        }
    }

    /**
     * Only logs. The live data items are inserted by init.
     */
    override fun requestAvailableLiveDataPoints() {
        Log.d(tag, "request available live data points")
    }

    /**
     * Logs at error level and does nothing else.
     */
    override fun requestHvacMessageUpdate() {
        Log.e(tag, "diagnosis view is not implemented in demo repo")
    }

    /**
     * Only the success handler is passed on; errorHandler is not used.
     */
    override fun requestInstallerInfo(
        successHandler: ((installerInfo: InstallerInformation) -> Any)?,
        errorHandler: (() -> Any)?
    ) {
        // Runs the lookup on Dispatchers.Default, so successHandler is called off the main thread.
        CoroutineScope(Dispatchers.Default).launch {
            // Reports the stored installer information of the selected facility, or an empty one.
            requestInstallerInfo(successHandler)
        }
    }

    /**
     * A null result, as when no selected facility has been stored yet, goes to errorHandler. After
     * init the stored facility carries NOT_SCHEDULED. Both handlers run on a Dispatchers.Default
     * thread.
     */
    override fun requestMigrationState(
        successHandler: ((migrationStatus: MigrationStatus) -> Any)?,
        errorHandler: (() -> Any)?
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            // The ?. turns a missing selected facility into null instead of throwing.
            val migrationStatus = this@DemoRepository.facilityDao.loadSelectedFacility()?.migrationStatus
            if (migrationStatus != null) {
                successHandler?.invoke(migrationStatus)
            } else {
                errorHandler?.invoke()
            }
        }
    }

    /**
     * Only logs; neither handler is called.
     */
    override fun requestRepeaters(
        successHandler: ((repeaters: List<HmipDevice>) -> Any)?,
        errorHandler: (() -> Any)?
    ) {
        Log.d(tag, "update of repeaters not implemented")
    }

    /**
     * Only logs; neither handler is called.
     */
    override fun requestAllRooms(successHandler: (() -> Any)?, errorHandler: (() -> Any)?) {
        Log.d(tag, "update of rooms not implemented")
    }

    /**
     * Reports the four fixed codes GB, DE, ES and NO from a GlobalScope coroutine. errorHandler is
     * not used.
     */
    override fun requestUpdateOfAvailableCountries(
        availableCountriesUpdateHandler: (List<String>) -> Unit,
        errorHandler: ((HttpError) -> Any)?
    ) {
        GlobalScope.launch {
            availableCountriesUpdateHandler.invoke(countryCodes)
        }
    }

    /**
     * Reports a newly built User() with default field values, not any stored user data.
     */
    override fun requestUpdateOfUserData(handler: RequestCallback<User, WriteSystemControlError>?) {
        GlobalScope.launch { handler?.onSuccess(User()) }
    }

    /**
     * The quick mode value and the references are only logged. The selected facility is loaded and
     * written back exactly as loaded. If no facility is selected, the let block is skipped and the
     * handler is never called.
     */
    override fun cancelQuickMode(
        quickModeValue: QuickModeValue,
        facilityModuleReferences: List<FacilityModuleReference>?,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        GlobalScope.launch {
            Log.d(tag, "cancel quick mode $quickModeValue for $facilityModuleReferences")
            this@DemoRepository.facilityDao.loadSelectedFacility()?.let {
                // Passes this coroutine's own scope, so the update is launched as a child of this
                // coroutine rather than as a new GlobalScope job.
                this@DemoRepository.executeChangeOnFacility(this, it, handler)
            }
        }
    }

    /**
     * Always fails at once through errorHandler on the caller's thread. No strategy offsets are
     * kept.
     */
    override fun saveEebusStrategies(
        strategyOffsets: ApiEMStrategyWithOffsets?,
        initialStrategyOffsets: ApiEMStrategyWithOffsets?,
        successHandler: () -> Unit,
        errorHandler: () -> Unit
    ) {
        Log.w(tag, "not implemented in demo mode")
        errorHandler.invoke()
    }

    /**
     * Calls errorHandler synchronously, if one is given; nothing is deleted.
     */
    override fun deleteFacility(successHandler: () -> Any, errorHandler: (() -> Any)?) {
        Log.e(tag, "delete facility no implemented for demo repository.")
        errorHandler?.invoke()
    }

    /**
     * Does not change which facility is selected. The handler gets true only if serialNumber
     * equals the demo facility's serial number; any other value gives false.
     */
    override fun selectFacility(serialNumber: String, handler: ((Boolean) -> Any)?) {
        GlobalScope.launch {
            handler?.invoke(demoFacilities.any { it.serialNumber == serialNumber })
        }
    }

    /**
     * Fails synchronously with TIMEOUT_REACHED after the toast. The device stays in the module's
     * hmipDevices.
     */
    override fun deleteHmipDevice(
        facilityModule: FacilityModule,
        hmipDevice: HmipDevice,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        showDemoNotAvailableToast()
        handler.onError(WriteSystemControlError.TIMEOUT_REACHED)
    }

    /**
     * Deletes the stored module, then reports success. The in-memory demoModules list keeps the
     * module.
     */
    override fun deleteModule(
        facilityModule: FacilityModule,
        deleteModuleHandler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        GlobalScope.launch {
            this@DemoRepository.facilityModuleDao.delete(facilityModule)
            deleteModuleHandler.onSuccess(Unit)
        }
    }

    /**
     * The selection is kept in the DAO and keyed by type and id, so the pair chooses between the
     * two modules that share id 5 or id 11.
     */
    override fun selectFacilityModule(type: FacilityModuleType, id: String) {
        GlobalScope.launch { this@DemoRepository.facilityModuleDao.selectFacilityModule(type, id) }
    }

    /**
     * Reports success at once; the feedback is not sent or stored.
     */
    override fun sendFeedback(feedback: Feedback, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        successHandler.invoke()
    }

    /**
     * Always true, so code holding this object can tell it is in demo mode.
     */
    fun isDemoMode() = true

    /**
     * Reports success synchronously; nothing is removed.
     */
    override fun deleteUserFromFacility(id: String, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        successHandler.invoke()
    }

    /**
     * The active flag is not applied. gatewayNode stays as it is, and failure is reported through
     * errorHandler.
     */
    override fun setEebusEnabledStatus(active: Boolean, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        gatewayNode.isSpineEnabled
        errorHandler?.invoke()
    }

    /**
     * The demo data (user, installer, repeaters, facilities with the first one selected and its
     * modules, see initDemoData) is stored first, and report items last. Everything runs on
     * Dispatchers.Default, so callers returning from init cannot assume the data is already
     * stored.
     */
    fun init() {
        CoroutineScope(Dispatchers.Default).launch {
            this@DemoRepository.initDemoData()
            // Only the live data items are stored here. The historical ones are stored when
            // requestAvailableHistoricalReports is called.
            this@DemoRepository.reportItemDao.insertAll(liveDataReportItems)
        }
    }

    /**
     * Always reports an empty list, synchronously.
     */
    override fun getAdditionalUsers(successHandler: (additionalUsers: List<AdditionalUser>) -> Unit, errorHandler: (() -> Unit)?) {
        successHandler.invoke(emptyList())
    }

    /**
     * Shows the toast and calls errorHandler. The device keeps its name.
     */
    override fun setHmipDeviceName(
        module: FacilityModule?,
        hmipDevice: HmipDevice,
        successHandler: () -> Any,
        errorHandler: (() -> Any)?
    ) {
        showDemoNotAvailableToast()
        errorHandler?.invoke()
    }

    /**
     * LiveData of all stored modules, straight from the DAO. It is not filtered by
     * filterModulesByType.
     */
    override fun getModulesLiveData() = this.facilityModuleDao.getFacilityModulesLiveData()

    /**
     * Stores the whole facility as passed. There is no handler, so the caller gets no signal when
     * the write completes.
     */
    override fun setIsCirculationAvailable(facility: Facility) {
        this.executeChangeOnFacility(GlobalScope, facility, null)
    }

    /**
     * Same as setIsCirculationAvailable: the facility is stored as passed, with no completion
     * signal.
     */
    override fun setIsDhwAvailable(facility: Facility) {
        this.executeChangeOnFacility(GlobalScope, facility, null)
    }

    /**
     * The module passed in already holds the new child lock state. It is stored, and then success
     * is reported.
     */
    override fun setModuleChildLock(
        facilityModule: FacilityModule,
        childLockHandler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        GlobalScope.launch {
            this@DemoRepository.facilityModuleDao.update(facilityModule)
            childLockHandler.onSuccess(Unit)
        }
    }

    /**
     * Always fails at once through errorHandler, and no response object is produced.
     */
    override fun getEebusSettingsInfo(
        successHandler: (emStrategiesResponse: ApiEMStrategiesResponse?) -> Unit,
        errorHandler: () -> Unit
    ) {
        Log.w(tag, "not implemented in demo mode")
        errorHandler.invoke()
    }

    /**
     * Stores the module, with its new name already set by the caller.
     */
    override fun setModuleName(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    /**
     * As in cancelQuickMode, the quick mode is only logged. The selected facility is written back
     * as loaded, and the handler is called only if a selected facility exists.
     */
    override fun setQuickMode(
        quickMode: QuickMode,
        facilityModuleReferences: List<FacilityModuleReference>?,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        GlobalScope.launch {
            Log.d(tag, "set quick mode $quickMode for $facilityModuleReferences")
            this@DemoRepository.facilityDao.loadSelectedFacility()?.let {
                this@DemoRepository.executeChangeOnFacility(this, it, handler)
            }
        }
    }

    /**
     * Stores the module without any callback, so the caller cannot tell when the write has
     * finished.
     */
    override fun setShowCurrentTemperature(facilityModule: FacilityModule) {
        GlobalScope.launch { this@DemoRepository.facilityModuleDao.update(facilityModule) }
    }

    /**
     * Always the LiveData fetched once at initialisation.
     */
    override fun getFacilitiesLiveData() = this.facilitiesLiveData

    /**
     * Reports success on a Dispatchers.Default thread. The stored migrationStatus is not changed.
     */
    override fun triggerMigration(successHandler: (() -> Any)?, errorHandler: (() -> Any)?) {
        CoroutineScope(Dispatchers.Default).launch {
            successHandler?.invoke()
        }
    }

    /**
     * Looks the module up by both type and id, so asking for id 5 with a cooling zone type finds
     * the cooling entry, not the heating one.
     */
    override suspend fun findFacilityModule(
        type: FacilityModuleType,
        moduleID: String
    ) = this.facilityModuleDao.getFacilityModule(type, moduleID)

    /**
     * Only the ski is compared, so the node passed in is not changed; the matching list entry is.
     * apply returns that entry, so a match reaches successHandler. successHandler returns Unit, so
     * the let result is never null and the elvis branch runs only when nothing matches. Example:
     * ski 47110815 becomes trusted and succeeds, while gatewayNode's ski is not in the list and
     * goes to errorHandler.
     */
    override fun trustEebusDevice(node: EEBusShipNode, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        this.eebusNodes.find { it.ski == node.ski }?.apply{ isTrusted = true }
            ?.let { successHandler.invoke() }
            ?: errorHandler?.invoke()
    }

    override fun untrustEebusDevice(node: EEBusShipNode, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        // Same flow as trustEebusDevice: an unknown ski goes to errorHandler, and a match is changed
        // in the shared list.
        this.eebusNodes.find { it.ski == node.ski }?.apply{ isTrusted = false }
            ?.let { successHandler.invoke() }
            ?: errorHandler?.invoke()
    }

    /**
     * The module passed in already carries the new icon. It is stored, and then the handler, if
     * given, gets success.
     */
    override fun updateIcon(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>?) {
        GlobalScope.launch {
            this@DemoRepository.facilityModuleDao.update(facilityModule)
            handler?.onSuccess(Unit)
        }
    }

    // Hands out the demo migration tokens in turn, starting over after the last one
    override fun getNewMigrationToken(
        successHandler: (migrationToken: MigrationTokenWrapper?) -> Any,
        errorHandler: (() -> Any)?
    ) {
        val migrationTokens: List<MigrationTokenWrapper> = this.migrationTokens

        // indexOf compares with equals. A token missing from the list gives -1, and the next step
        // turns that into 0.
        var index = migrationTokens.indexOf(currentMigrationToken)

        // With three tokens, index 0 becomes 1, index 1 becomes 2, and index 2, which equals size
        // - 1, wraps to 0.
        index = if (index < migrationTokens.size - 1) index + 1 else 0

        // Stored before the handler runs, so a second call made from inside the handler moves on
        // to the token after this one.
        currentMigrationToken = migrationTokens[index]

        successHandler.invoke(currentMigrationToken)
    }

    /**
     * Same path as the other setpoint writes: the module as passed is stored, and then success is
     * reported.
     */
    override fun writeManualSetpoint(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    /**
     * Always hands out the same gatewayNode instance, so a change made to its mutable fields by
     * one caller is seen by later callers.
     */
    override fun getOwnShipNodeInfo(
        successHandler: (node: EEBusShipNode?) -> Unit,
        errorHandler: (() -> Unit)?
    ) {
        successHandler.invoke(gatewayNode)
    }

    /**
     * Does the same as executeChangeOnFacility with GlobalScope, written out inline.
     */
    override fun writeFacilityDetails(
        facility: Facility,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        GlobalScope.launch {
            this@DemoRepository.facilityDao.update(facility)
            handler?.onSuccess(Unit)
        }
    }

    /**
     * The installer info is only logged; nothing is written to a DAO. The facility argument is not
     * read.
     */
    override fun writeInstallerInfo(
        facility: Facility,
        installerInfo: InstallerInformation,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        GlobalScope.launch {
            Log.d(tag, "write installer info $installerInfo")
            handler?.onSuccess(Unit)
        }
    }

    /**
     * The new operation mode is already in the module passed in, and the whole module is stored.
     */
    override fun writeOperationMode(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    /**
     * Same path as writeOperationMode: the module as passed is stored, and then success is
     * reported.
     */
    override fun writeQuickVeto(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    //================ private functions ================//

    internal fun executeChangeOnFacility(
        scope: CoroutineScope,
        updatedFacility: Facility,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        // The caller chooses the scope: GlobalScope for the public write methods, or the scope of
        // an enclosing coroutine as in setQuickMode and cancelQuickMode. Cancelling that scope
        // before the launch runs stops the update.
        scope.launch {
            this@DemoRepository.facilityDao.update(updatedFacility)
            // Runs only after update returns. If update throws, onSuccess is skipped and the
            // handler is not told of the failure.
            handler?.onSuccess(Unit)
        }
    }

    /**
     * A nullable RequestCallback selects this overload; a plain lambda selects the private one
     * below. Both store the whole module as given, then signal success.
     */
    internal fun executeChangeOnFacilityModule(
        scope: CoroutineScope,
        updatedModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        scope.launch {
            this@DemoRepository.facilityModuleDao.update(updatedModule)
            handler?.onSuccess(Unit)
        }
    }

    /**
     * Same steps as the overload above, for callers that hold a plain lambda, such as
     * writeTimeProgram. It reports success only, never an error.
     */
    private fun executeChangeOnFacilityModule(
        scope: CoroutineScope,
        updatedModule: FacilityModule,
        successHandler: () -> Any?
    ) {
        scope.launch {
            this@DemoRepository.facilityModuleDao.update(updatedModule)
            successHandler.invoke()
        }
    }

    // Hides the demo zones that belong to the other system controller type
    internal fun filterModulesByType(facility: Facility): List<FacilityModule> {
        // The two filtering branches return from the function directly. Any other value, null
        // included, falls to else and gets all 13 modules. SENSO drops ids 4, 5 and 5 and keeps 10
        // modules; MULTIMATIC drops 10, 11 and 11 and also keeps 10.
        return when (facility.type) {
            SystemcontrollerType.SENSO -> {
                return this.demoModules.filter {
                    it.type !in arrayOf(
                        FacilityModuleType.MULTIMATIC_HEATING_ZONE,
                        FacilityModuleType.MULTIMATIC_COOLING_ZONE
                    )
                }
            }
            SystemcontrollerType.MULTIMATIC -> {
                return this.demoModules.filter {
                    it.type !in arrayOf(
                        FacilityModuleType.SENSO_HEATING_ZONE,
                        FacilityModuleType.SENSO_COOLING_ZONE
                    )
                }
            }
            else -> {
                this.demoModules
            }
        }
    }

    /**
     * Used for circulation. The windows carry no setpoints, and no day or setback setpoint is
     * given.
     */
    private fun createDefaultTimeProgram(): TimeProgram {
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
            dayTimePrograms = createStandardWeekSchedule(),
            syncState = SyncState.SYNCED
        )
    }

    /**
     * Entries have a start time and a setpoint but no end time, unlike the window schedules.
     * Saturday has no 00:00 entry, and friday and sunday have three entries where the other days
     * have two. Each call builds new maps and lists, so every room edits its own copy.
     */
    private fun createEventsSchedule(): MutableMap<String, MutableList<TimePeriod>> {
        return mutableMapOf(
            "monday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpoint = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpoint = 21.0f
                )
            ),
            "tuesday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpoint = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpoint = 21.0f
                )
            ),
            "wednesday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpoint = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpoint = 21.0f
                )
            ),
            "thursday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpoint = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpoint = 21.0f
                )
            ),
            "friday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpoint = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpoint = 21.0f
                ),
                TimePeriod(
                    startTime = "18:00",
                    setpoint = 22.5f
                )
            ),
            "saturday" to mutableListOf(
                TimePeriod(
                    startTime = "08:30",
                    setpoint = 21.0f
                ),
                TimePeriod(
                    startTime = "18:00",
                    setpoint = 20.5f
                )
            ),
            "sunday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpoint = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpoint = 21.0f
                ),
                TimePeriod(
                    startTime = "17:00",
                    setpoint = 22.5f
                )
            )
        )
    }

    /**
     * One window per day, each with its own 21.0 setpoint. Thursday and friday end at "24:00",
     * written as a string, and saturday starts at 08:30.
     */
    private fun createSensoHeatingPeriods(): MutableMap<String, MutableList<TimePeriod>> {
        return mutableMapOf(
            "monday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00",
                    setpoint = 21.0f
                )
            ),
            "tuesday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00",
                    setpoint = 21.0f
                )
            ),
            "wednesday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00",
                    setpoint = 21.0f
                )
            ),
            "thursday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "24:00",
                    setpoint = 21.0f
                )
            ),
            "friday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "24:00",
                    setpoint = 21.0f
                )
            ),
            "saturday" to mutableListOf(
                TimePeriod(
                    startTime = "08:30",
                    endTime = "22:00",
                    setpoint = 21.0f
                )
            ),
            "sunday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00",
                    setpoint = 21.0f
                )
            )
        )
    }

    /**
     * The same window times as createSensoHeatingPeriods, but without setpoints. Every program
     * except the room and senso heating ones uses it, and each gets a new copy.
     */
    private fun createStandardWeekSchedule(): MutableMap<String, MutableList<TimePeriod>> {
        return mutableMapOf(
            "monday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00"
                )
            ),
            "tuesday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00"
                )
            ),
            "wednesday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00"
                )
            ),
            "thursday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "24:00"
                )
            ),
            "friday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "24:00"
                )
            ),
            "saturday" to mutableListOf(
                TimePeriod(
                    startTime = "08:30",
                    endTime = "22:00"
                )
            ),
            "sunday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00"
                )
            )
        )
    }

    /**
     * The program's daySetpoint of 62.0 is a separate field from the DHW module's own daySetPoint
     * of 55.
     */
    private fun createDhwTimeProgram(): TimeProgram {

        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
            dayTimePrograms = createStandardWeekSchedule(),
            daySetpoint = 62.0f,
            setbackSetpoint = null,
            syncState = SyncState.SYNCED
        )
    }

    /**
     * Builds two resource keys from the enum names in lower case and joins the texts found for
     * them with a newline. CONSUMED_ELECTRICAL_POWER with DHW gives the keys
     * ti_report_view_consumed_electrical_power_label and ti_report_view_dhw_label. lowercase()
     * uses the root locale, so the keys do not change with the device language. It is called while
     * historicalReportItems is built, so each name is looked up once.
     */
    private fun buildReportName(
        reportEnergyType: ReportEnergyType,
        reportFunctionType: ReportFunctionType
    ): String {
        return StringResources.getStringForTi("ti_report_view_${reportEnergyType.toString()
            .lowercase()}_label")
            .toString() + "\n" + StringResources.getStringForTi("ti_report_view_${reportFunctionType.toString()
            .lowercase()}_label").toString()
    }

    /**
     * Used for the multimatic cooling zone: standard windows, a day setpoint of 24.0 and no
     * setback setpoint.
     */
    private fun createMultimaticCoolingProgram(): TimeProgram {
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
            dayTimePrograms = createStandardWeekSchedule(),
            daySetpoint = 24.0f,
            setbackSetpoint = null,
            syncState = SyncState.SYNCED
        )
    }

    /**
     * Used for both multimatic heating zones, each getting its own instance: day 22.0, setback
     * 19.5.
     */
    private fun createMultimaticHeatingProgram(): TimeProgram {
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
            dayTimePrograms = createStandardWeekSchedule(),
            daySetpoint = 22.0f,
            setbackSetpoint = 19.5f,
            syncState = SyncState.SYNCED
        )
    }

    /**
     * Allows up to 7 entries per day; the events schedule uses at most 3.
     */
    private fun createRoomTimeProgram(): TimeProgram {
        return TimeProgram(
            type = TimeProgramType.EVENTS,
            dayTimePrograms = createEventsSchedule(),
            maxTimePeriodsPerDay = 7,
            syncState = SyncState.SYNCED
        )
    }

    /**
     * Allows up to 12 periods per day, with a day setpoint of 18.0 and no setback setpoint.
     */
    private fun createSensoCoolingProgram(): TimeProgram {
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITH_SETPOINT,
            dayTimePrograms = createStandardWeekSchedule(),
            daySetpoint = 18.0f,
            setbackSetpoint = null,
            maxTimePeriodsPerDay = 12,
            syncState = SyncState.SYNCED
        )
    }

    /**
     * Used for both senso heating zones, each receiving its own instance.
     */
    private fun createSensoHeatingProgram(): TimeProgram {
        // daySetpoint is null here, and each window carries its own 21.0 setpoint instead.
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITH_SETPOINT,
            dayTimePrograms = createSensoHeatingPeriods(),
            daySetpoint = null,
            setbackSetpoint = 19.5f,
            maxTimePeriodsPerDay = 12,
            syncState = SyncState.SYNCED
        )
    }

    /**
     * Used for ventilation; it uses the standard week windows.
     */
    private fun createVentilationTimeProgram(): TimeProgram {
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
            dayTimePrograms = createStandardWeekSchedule(),
            daySetpoint = 5.0f,
            setbackSetpoint = 2.0f,
            syncState = SyncState.SYNCED
        )
    }

    /**
     * Toast.makeText needs a thread with a Looper, in practice the main thread. deleteHmipDevice
     * and setHmipDeviceName call this directly on the caller's thread, so they have to be called
     * from there.
     */
    private fun showDemoNotAvailableToast() {
        Toast.makeText(
            BaseApplication.context,
            "this feature is not available in demo mode",
            Toast.LENGTH_SHORT
        ).show()
    }

}

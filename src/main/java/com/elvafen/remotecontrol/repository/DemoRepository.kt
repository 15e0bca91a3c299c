package com.elvafen.remotecontrol.repository

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.LiveData
import callback.RequestCallback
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

object DemoRepository : Repository() {

    private val tag = LogTags.tagOf(this)
    private val facilitiesLiveData = facilityDao.getFacilitiesLive()

    private val countryCodes = listOf("GB", "DE", "ES", "NO")

    /**
     * Inserted by init. The historical items below are inserted only when
     * requestAvailableHistoricalReports is called.
     */
    private val liveDataReportItems = listOf(
        ReportItem(
            id = "WaterPressureSensor",
            deviceUuid = "Control_SYS_MultiMatic",
            deviceName = "sensoCOMFORT",
            reportType = ReportType.HVAC_LIVE_DATA,
            reportName = "Water pressure",
            reportValue = 2.8f,
            reportUnit = "bar",
            reportValueType = ReportValueType.PRESSURE,
            syncState = SyncState.SYNCED
        ),
        ReportItem(
            id = "BrinePressure",
            deviceUuid = "ll_HMU00_0304_flexotherm_PR_EBUS",
            deviceName = "flexoTHERM",
            reportType = ReportType.HVAC_LIVE_DATA,
            reportName = "Brine pressure",
            reportValue = 6.0f,
            reportUnit = "bar",
            reportValueType = ReportValueType.PRESSURE,
            syncState = SyncState.SYNCED
        ),
        ReportItem(
            id = "DomersticHotWaterTankTemperature",
            deviceUuid = "Control_DHW",
            deviceName = "DHW",
            reportType = ReportType.HVAC_LIVE_DATA,
            reportName = "Hot water tank temperature",
            reportValue = 55.0f,
            reportUnit = "°C",
            reportValueType = ReportValueType.TEMPERATURE,
            syncState = SyncState.SYNCED
        ),
        ReportItem(
            id = "FlowTemperatureSensor",
            deviceUuid = "Control_CC1",
            deviceName = "Heating circuit",
            reportType = ReportType.HVAC_LIVE_DATA,
            reportName = "Flow temperature",
            reportValue = 56.0f,
            reportUnit = "°C",
            reportValueType = ReportValueType.TEMPERATURE,
            syncState = SyncState.SYNCED
        )
    )

    /**
     * Each id is the deviceUuid plus "_" and an index counted per device, for example "_0" to "_3"
     * for one device and "_0" to "_5" for another. reportValue is a Float: 1555575.1f is stored as
     * 1555575.125, since floats near 1.5 million are spaced 0.125 apart. 21158000.0f is exact,
     * since the spacing at that size is 2.
     */
    private val historicalReportItems = listOf(
        ReportItem(
            id = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0_0",
            deviceUuid = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0",
            deviceName = "ecoTEC Exclusiv",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
                reportFunctionType = ReportFunctionType.DHW
            ),
            reportValue = 1555575.1f,
            functionType = ReportFunctionType.DHW,
            energyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0_1",
            deviceUuid = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0",
            deviceName = "ecoTEC Exclusiv",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_PRIMARY_ENERGY,
                reportFunctionType = ReportFunctionType.DHW
            ),
            reportValue = 1555575.1f,
            functionType = ReportFunctionType.DHW,
            energyType = ReportEnergyType.CONSUMED_PRIMARY_ENERGY,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0_2",
            deviceUuid = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0",
            deviceName = "ecoTEC Exclusiv",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
                reportFunctionType = ReportFunctionType.CENTRAL_HEATING
            ),
            reportValue = 1555575.1f,
            functionType = ReportFunctionType.CENTRAL_HEATING,
            energyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0_3",
            deviceUuid = "ll_BAI00_0296_ecotecexclusiv_PR_EBUS,8,0",
            deviceName = "ecoTEC Exclusiv",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_PRIMARY_ENERGY,
                reportFunctionType = ReportFunctionType.CENTRAL_HEATING
            ),
            reportValue = 1555575.1f,
            functionType = ReportFunctionType.CENTRAL_HEATING,
            energyType = ReportEnergyType.CONSUMED_PRIMARY_ENERGY,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_0",
            deviceUuid = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
                reportFunctionType = ReportFunctionType.CENTRAL_HEATING
            ),
            reportValue = 7798000.0f,
            functionType = ReportFunctionType.CENTRAL_HEATING,
            energyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_1",
            deviceUuid = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
                reportFunctionType = ReportFunctionType.CENTRAL_HEATING
            ),
            reportValue = 21158000.0f,
            functionType = ReportFunctionType.CENTRAL_HEATING,
            energyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_2",
            deviceUuid = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
                reportFunctionType = ReportFunctionType.COOLING
            ),
            reportValue = 302000.0f,
            functionType = ReportFunctionType.COOLING,
            energyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_3",
            deviceUuid = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
                reportFunctionType = ReportFunctionType.COOLING
            ),
            reportValue = 1196000.0f,
            functionType = ReportFunctionType.COOLING,
            energyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_4",
            deviceUuid = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
                reportFunctionType = ReportFunctionType.DHW
            ),
            reportValue = 3621000.0f,
            functionType = ReportFunctionType.DHW,
            energyType = ReportEnergyType.CONSUMED_ELECTRICAL_POWER,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS_5",
            deviceUuid = "NoneGateway-LL_HMU00_0304_flexoTHERM_PR_EBUS",
            deviceName = "flexoTHERM",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
                reportFunctionType = ReportFunctionType.DHW
            ),
            reportValue = 7837000.0f,
            functionType = ReportFunctionType.DHW,
            energyType = ReportEnergyType.ENVIRONMENTAL_YIELD,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "ll_VPMS0_0243_vpms_PR_EBUS,8,0_0",
            deviceUuid = "ll_VPMS0_0243_vpms_PR_EBUS,8,0",
            deviceName = "auroFLOW",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.SOLAR_YIELD,
                reportFunctionType = ReportFunctionType.DHW
            ),
            reportValue = 1555575.0f,
            functionType = ReportFunctionType.DHW,
            energyType = ReportEnergyType.SOLAR_YIELD,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        ),
        ReportItem(
            id = "ll_VPMW0_0244_vpmw_PR_EBUS,8,0_0",
            deviceUuid = "ll_VPMW0_0244_vpmw_PR_EBUS,8,0",
            deviceName = "aguaFLOW",
            reportType = ReportType.HVAC_HISTORICAL,
            reportName = buildReportName(
                reportEnergyType = ReportEnergyType.SOLAR_YIELD,
                reportFunctionType = ReportFunctionType.DHW
            ),
            reportValue = 7837000.0f,
            functionType = ReportFunctionType.DHW,
            energyType = ReportEnergyType.SOLAR_YIELD,
            reportDateFrom = "2019-08-30",
            reportDateTo = "2019-09-11"
        )
    )

    /**
     * Kept out of eebusNodes, so trust and untrust calls never touch it.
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
     * Mutable so trust can change during a session. The four nodes are untrusted, trusted but not
     * connected, trusted and connected, and trusted but unavailable. ski is the key for trust
     * changes and should stay unique.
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

    private val demoFacilities = listOf(
        Facility().apply {
            name = "Demo"
            // selectFacility reports true only for this serial number.
            serialNumber = "00000000000000000000000000N0"
            // LocalDateTime.now() is evaluated once, on first use of this object. The status and
            // gatewayTime keep that moment and do not advance.
            systemControlStatus =
                SystemControlStatus(LocalDateTime.now(), 13.5f)
            // This is the only facility inserted, and it is marked selected. Quick mode, migration
            // state and cancel quick mode all act on the selected facility.
            isSelected = true
            isOffline = false
            migrationStatus = MigrationStatus.NOT_SCHEDULED
            capabilities =
                listOf(Capability.ROOM_BY_ROOM, Capability.SYSTEMCONTROL_MULTIMATIC, Capability.SPINE)
            // Decided once at initialisation. filterModulesByType reads this type to choose which
            // zones init inserts.
            type =
                if (BrandSettings.VersionCheck.isMultimaticEnabled()) SystemcontrollerType.MULTIMATIC else SystemcontrollerType.SENSO
            installedCountry = "DE"
            gatewayTime = LocalDateTime.now()
            syncState = SyncState.SYNCED
        }
    )

    /**
     * Heating and cooling zones share an id ("5", and "11"), differing only in type, so lookups
     * such as findFacilityModule need both type and id. Names come from string resources, read
     * once when this object is first used. Each create...Program() call builds new maps and lists,
     * so modules never share a schedule instance.
     */
    private val demoModules = listOf(
        FacilityModule(
            iconId = IconId.LIVING_ROOM,
            id = "0",
            type = FacilityModuleType.ROOM,
            name = StringResources.getResString(R.string.ti_rbrwizCreateRoom_view_defaultNameLiving_label),
            currentTemperature = 22.5f,
            setpointTemperature = 22.5f,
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
            name = StringResources.getResString(R.string.ti_rbrwizCreateRoom_view_defaultNameKitchen_label),
            currentTemperature = 22.5f,
            setpointTemperature = 23.5f,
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
            name = StringResources.getResString(R.string.ti_rbrwizCreateRoom_view_defaultNameHobby_label),
            currentTemperature = 21.0f,
            setpointTemperature = 22.5f,
            humidity = 76.0f,
            operationMode = OperationMode.AUTO,
            timeProgram = createRoomTimeProgram(),
            isCooling = true,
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
            name = StringResources.getResString(R.string.ti_rbrwizCreateRoom_view_defaultNameTechnical_label),
            currentTemperature = 22.5f,
            setpointTemperature = 23.5f,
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
            currentTemperature = 20.2f,
            targetTemperature = 22.0f,
            dewpoint = 19.5f,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.MULTIMATIC_HEATING_ZONE,
            id = "5",
            name = "Zone 2",
            activeZoneFunction = ActiveZoneFunction.COOLING,
            operationMode = OperationMode.MANUAL,
            timeProgram = createMultimaticHeatingProgram(),
            currentTemperature = 20.2f,
            targetTemperature = 22.0f,
            dewpoint = 19.5f,
            coolingEnabled = true,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.MULTIMATIC_COOLING_ZONE,
            id = "5",
            name = "Zone 2",
            activeZoneFunction = ActiveZoneFunction.COOLING,
            operationMode = OperationMode.MANUAL,
            timeProgram = createMultimaticCoolingProgram(),
            currentTemperature = 20.2f,
            targetTemperature = 17.5f,
            setpointTemperature = 17.0f,
            dewpoint = 14.0f,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.SENSO_HEATING_ZONE,
            id = "10",
            name = "Zone 1",
            activeZoneFunction = ActiveZoneFunction.HEATING,
            operationMode = OperationMode.AUTO,
            timeProgram = createSensoHeatingProgram(),
            currentTemperature = 22.2f,
            setpointTemperature = 20.5f,
            dewpoint = 15.5f,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.SENSO_HEATING_ZONE,
            id = "11",
            name = "Zone 2",
            activeZoneFunction = ActiveZoneFunction.COOLING,
            operationMode = OperationMode.MANUAL,
            timeProgram = createSensoHeatingProgram(),
            currentTemperature = 22.2f,
            setpointTemperature = 20.5f,
            dewpoint = 15.5f,
            coolingEnabled = true,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            type = FacilityModuleType.SENSO_COOLING_ZONE,
            id = "11",
            name = "Zone 2",
            activeZoneFunction = ActiveZoneFunction.COOLING,
            operationMode = OperationMode.MANUAL,
            timeProgram = createSensoCoolingProgram(),
            currentTemperature = 22.2f,
            setpointTemperature = 17.5f,
            dewpoint = 13.5f,
            syncState = SyncState.SYNCED
        ),
        FacilityModule(
            iconId = IconId.HOTWATER,
            type = FacilityModuleType.DHW,
            id = "7",
            name = "DHW",
            operationMode = OperationMode.AUTO,
            timeProgram = createDhwTimeProgram(),
            currentTemperature = 40f,
            setpointTemperature = 55f,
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

    private val migrationTokens = listOf(
        MigrationTokenWrapper(
            migrationToken = "h3lpm3",
            migrationStartUrl = "https://bfy.tw/OoaF"
        ),
        MigrationTokenWrapper(
            migrationToken = "pr150n",
            migrationStartUrl = "https://bfy.tw/OoaF"
        ),
        MigrationTokenWrapper(
            migrationToken = "35c4p3",
            migrationStartUrl = "https://bfy.tw/OoaF"
        )
    )

    /**
     * Must stay below migrationTokens. Object properties are initialised top to bottom, so an
     * initialiser placed above it would read migrationTokens before it is set.
     */
    private var currentMigrationToken =
        migrationTokens.first()

    //================ overwrite ================//

    override fun writePushNotificationSetting(setActive: Boolean) {
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default. Here it only logs,
        // and the setting is not stored.
        GlobalScope.launch { Log.d(tag, "push notification setting: $setActive") }
    }

    override fun writeModuleSettings(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    override fun writeModuleConfig(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    override fun getSelectedFacilityLiveData() = this.facilityDao.getSelectedFacilityLive()

    override fun writeFacility(
        facility: Facility,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        this.executeChangeOnFacility(GlobalScope, facility, handler)
    }

    override fun getSelectedFacilityModuleLiveData() =
        this.facilityModuleDao.getSelectedFacilityModuleLive()

    override fun updateFacilityModuleWithCallback(
        facilityModule: FacilityModule,
        successHandler: () -> Any?,
        errorHandler: (() -> Any?)?
    ) {
        // Only successHandler is passed on. errorHandler is never called here.
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, successHandler)
    }

    override suspend fun getSelectedFacilityModule() = this.facilityModuleDao.getSelectedFacilityModule()

    override suspend fun getSelectedFacility() = this.facilityDao.getSelectedFacility()

    override fun requestEEBusNodes(
        successHandler: (nodes: List<EEBusShipNode>) -> Any?,
        errorHandler: (() -> Any?)?
    ) {
        // Hands out the mutable list itself, so nodes later changed by trustEEBusNode or
        // untrustEEBusNode show the new state through this reference. The handler runs on the
        // caller's thread.
        successHandler.invoke(eebusNodes)
    }

    override fun writeUserData(
        newUser: User,
        oldPassword: String,
        newPassword: String,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        // Nothing is stored, and both passwords are ignored. onSuccess is called from a
        // Dispatchers.Default thread.
        GlobalScope.launch { handler?.onSuccess(Unit) }
    }


    override fun requestPasswordReset(
        email: String,
        successHandler: () -> Unit,
        errorHandler: (() -> Unit)?
    ) {
        successHandler.invoke()
    }

    override fun postponeMigration(successHandler: (() -> Any?)?, errorHandler: (() -> Any?)?) {
        // successHandler is called from a background thread, not from the caller's thread.
        CoroutineScope(Dispatchers.Default).launch {
            successHandler?.invoke()
        }
    }

    override fun dismissMigration(
        successHandler: (() -> Any?)?,
        errorHandler: (() -> Any?)?
    ) {
        // Calls successHandler directly on the caller's thread, unlike postponeMigration.
        successHandler?.invoke()
    }

    override fun requestAvailableFacilities() {
        Log.d(tag, "request available facilities")
    }

    override fun requestAvailableHistoricalReports() {
        CoroutineScope(Dispatchers.Default).launch {
            // Inserts the same list on every call, on a Dispatchers.Default thread.
            this@DemoRepository.reportDao.insertAll(historicalReportItems)
        }
    }

    override fun requestAvailableHvacMessages() {
        CoroutineScope(Dispatchers.Default).launch {
            Log.d(tag, "request available hvac messages")
        }
    }

    override fun requestAvailableLiveDataPoints() {
        Log.d(tag, "request available live data points")
    }

    override fun logDiagnosisNotImplemented() {
        Log.e(tag, "diagnosis view is not implemented in demo repo")
    }

    override fun requestInstallerInfo(
        successHandler: ((installerInfo: InstallerInformation?) -> Any?)?,
        errorHandler: (() -> Any?)?
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            // Always reports null installer information.
            successHandler?.invoke(null)
        }
    }

    override fun requestMigrationState(
        successHandler: ((migrationStatus: MigrationStatus) -> Any?)?,
        errorHandler: (() -> Any?)?
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            // Null when no facility is selected or its migrationStatus is unset. Either case goes
            // to errorHandler.
            val migrationStatus = this@DemoRepository.facilityDao.getSelectedFacility()?.migrationStatus
            if (migrationStatus != null) {
                successHandler?.invoke(migrationStatus)
            } else {
                errorHandler?.invoke()
            }
        }
    }

    override fun requestRepeaterUpdate(
        successHandler: ((repeaters: List<HmipDevice>) -> Any?)?,
        errorHandler: (() -> Any?)?
    ) {
        Log.d(tag, "update of repeaters not implemented")
    }

    override fun requestUpdateOfAvailableCountries(
        availableCountriesUpdateHandler: (List<String>?) -> Unit,
        errorHandler: ((HttpError?) -> Any?)?
    ) {
        GlobalScope.launch {
            // Always the same four country codes. errorHandler is never used.
            availableCountriesUpdateHandler.invoke(countryCodes)
        }
    }

    override fun requestUpdateOfUserData(handler: RequestCallback<User, WriteSystemControlError>?) {
        // Always reports a newly built default User.
        GlobalScope.launch { handler?.onSuccess(User()) }
    }

    override fun cancelQuickMode(
        quickModeValue: QuickModeValue,
        facilityModuleReferences: List<FacilityModuleReference>?,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        GlobalScope.launch {
            Log.d(tag, "cancel quick mode $quickModeValue for $facilityModuleReferences")
            // The quick mode value is only logged. The selected facility is written back
            // unchanged. When none is selected, the handler is never called.
            this@DemoRepository.facilityDao.getSelectedFacility()?.let {
                this@DemoRepository.executeChangeOnFacility(this, it, handler)
            }
        }
    }

    override fun updateEmStrategy(
        strategyOffsets: ApiEMStrategyWithOffsets?,
        initialStrategyOffsets: ApiEMStrategyWithOffsets?,
        successHandler: () -> Unit,
        errorHandler: () -> Unit
    ) {
        Log.w(tag, "not implemented in demo mode")
        // Always fails, and errorHandler runs synchronously on the caller's thread.
        errorHandler.invoke()
    }

    override fun deleteFacility(successHandler: () -> Any?, errorHandler: (() -> Any?)?) {
        Log.e(tag, "delete facility no implemented for demo repository.")
        // Always fails, and nothing is deleted.
        errorHandler?.invoke()
    }

    override fun selectFacility(serialNumber: String, handler: ((Boolean) -> Any?)?) {
        GlobalScope.launch {
            // Only checks membership in demoFacilities. The stored selection is not changed.
            handler?.invoke(demoFacilities.any { it.serialNumber == serialNumber })
        }
    }

    override fun assignDeviceToModule(
        facilityModule: FacilityModule,
        hmipDevice: HmipDevice,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        // Shows a Toast directly, so this must be called on a thread with a Looper, normally the
        // main thread.
        showDemoNotAvailableToast()
        // Nothing is assigned, and the handler always receives TIMEOUT_REACHED.
        handler.onError(WriteSystemControlError.TIMEOUT_REACHED)
    }

    override fun deleteModule(
        facilityModule: FacilityModule,
        deleteModuleHandler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        GlobalScope.launch {
            // Removes the module only from storage. demoModules is untouched, so a later init
            // inserts it again.
            this@DemoRepository.facilityModuleDao.delete(facilityModule)
            deleteModuleHandler.onSuccess(Unit)
        }
    }

    override fun selectFacilityModule(type: FacilityModuleType, id: String) {
        GlobalScope.launch { this@DemoRepository.facilityModuleDao.selectFacilityModule(type, id) }
    }

    override fun sendFeedback(feedback: Feedback, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        successHandler.invoke()
    }

    override fun isDemoMode() = true

    override fun dismissMessage(id: String, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        successHandler.invoke()
    }

    override fun applySpineSetting(active: Boolean, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        gatewayNode.isSpineEnabled
        // Always reports failure, and the spine setting does not change.
        errorHandler?.invoke()
    }

    /**
     * Facilities are inserted before modules, and report items last. Everything runs on
     * Dispatchers.Default, so callers returning from init cannot assume the data is already
     * stored.
     */
    fun init() {
        CoroutineScope(Dispatchers.Default).launch {
            this@DemoRepository.facilityDao.insertAll(demoFacilities)
            // Only the first demo facility decides which zones are kept.
            this@DemoRepository.facilityModuleDao.insertAll(filterModulesByType(demoFacilities.first()))
            this@DemoRepository.reportDao.insertAll(liveDataReportItems)
        }
    }

    override fun getAdditionalUsers(successHandler: (additionalUsers: List<AdditionalUser>) -> Unit, errorHandler: (() -> Unit)?) {
        successHandler.invoke(emptyList())
    }

    override fun removeHmipDevice(
        module: FacilityModule?,
        hmipDevice: HmipDevice,
        successHandler: () -> Any?,
        errorHandler: (() -> Any?)?
    ) {
        showDemoNotAvailableToast()
        // Nothing is removed, and errorHandler always runs after the Toast.
        errorHandler?.invoke()
    }

    override fun getFacilityModulesLiveData() = this.facilityModuleDao.getFacilityModulesLive()

    override fun syncFacility(facility: Facility) {
        // Stores the given facility with no callback. refreshFacility below does exactly the same.
        this.executeChangeOnFacility(GlobalScope, facility, null)
    }

    override fun refreshFacility(facility: Facility) {
        this.executeChangeOnFacility(GlobalScope, facility, null)
    }

    override fun setModuleChildLock(
        facilityModule: FacilityModule,
        childLockHandler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        GlobalScope.launch {
            // Stores the whole module as passed. The child lock state is whatever the caller set
            // on it.
            this@DemoRepository.facilityModuleDao.update(facilityModule)
            childLockHandler.onSuccess(Unit)
        }
    }

    override fun requestEmStrategies(
        successHandler: (emStrategiesResponse: ApiEMStrategiesResponse) -> Unit?,
        errorHandler: () -> Unit
    ) {
        Log.w(tag, "not implemented in demo mode")
        // Always fails synchronously, and successHandler is never called.
        errorHandler.invoke()
    }

    override fun updateFacilityModule(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    override fun setQuickMode(
        quickMode: QuickMode,
        facilityModuleReferences: List<FacilityModuleReference>?,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        GlobalScope.launch {
            Log.d(tag, "set quick mode $quickMode for $facilityModuleReferences")
            // As in cancelQuickMode, quickMode itself is not stored, and the handler is skipped
            // when no facility is selected.
            this@DemoRepository.facilityDao.getSelectedFacility()?.let {
                this@DemoRepository.executeChangeOnFacility(this, it, handler)
            }
        }
    }

    override fun setShowCurrentTemperature(facilityModule: FacilityModule) {
        GlobalScope.launch { this@DemoRepository.facilityModuleDao.update(facilityModule) }
    }

    /**
     * Returns the one LiveData instance created when this object was initialised.
     */
    override fun getFacilitiesLiveData() = this.facilitiesLiveData

    override fun triggerMigration(successHandler: (() -> Any?)?, errorHandler: (() -> Any?)?) {
        CoroutineScope(Dispatchers.Default).launch {
            successHandler?.invoke()
        }
    }

    override suspend fun findFacilityModule(
        type: FacilityModuleType,
        moduleID: String
    ) = this.facilityModuleDao.findFacilityModule(type, moduleID)

    override fun trustEEBusNode(node: EEBusShipNode, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        // The let block returns Unit, which is never null, so errorHandler runs only when no node
        // has a matching ski. Only the first match is changed, and it is changed in place.
        this.eebusNodes.find { it.ski == node.ski }?.apply{ isTrusted = true }
            ?.let { successHandler.invoke() }
            ?: errorHandler?.invoke()
    }

    override fun untrustEEBusNode(node: EEBusShipNode, successHandler: () -> Unit, errorHandler: (() -> Unit)?) {
        // Same flow as trustEEBusNode: an unknown ski goes to errorHandler, and a match is changed
        // in the shared list.
        this.eebusNodes.find { it.ski == node.ski }?.apply{ isTrusted = false }
            ?.let { successHandler.invoke() }
            ?: errorHandler?.invoke()
    }

    override fun updateIcon(facilityModule: FacilityModule, handler: RequestCallback<Unit, WriteSystemControlError>?) {
        GlobalScope.launch {
            this@DemoRepository.facilityModuleDao.update(facilityModule)
            handler?.onSuccess(Unit)
        }
    }

    // Hands out the demo migration tokens in turn, starting over after the last one
    override fun cycleMigrationToken(
        successHandler: (migrationToken: MigrationTokenWrapper) -> Any?,
        errorHandler: (() -> Any?)?
    ) {
        val migrationTokens: List<MigrationTokenWrapper> = this.migrationTokens

        // indexOf compares with equals. A token not in the list gives -1, which the next line
        // turns into 0, so the cycle restarts at the first token.
        var index = migrationTokens.indexOf(currentMigrationToken)

        // With three tokens, 0 goes to 1, 1 to 2, and 2 wraps back to 0.
        index = if (index < migrationTokens.size - 1) index + 1 else 0

        currentMigrationToken = migrationTokens[index]

        // Runs synchronously. errorHandler is never used.
        successHandler.invoke(currentMigrationToken)
    }

    override fun writeFacilityModule(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    override fun getGatewayNode(
        successHandler: (node: EEBusShipNode) -> Unit,
        errorHandler: (() -> Unit)?
    ) {
        successHandler.invoke(gatewayNode)
    }

    override fun writeFacilityDetails(
        facility: Facility,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        GlobalScope.launch {
            // The whole facility object replaces the stored one before onSuccess runs.
            this@DemoRepository.facilityDao.update(facility)
            handler?.onSuccess(Unit)
        }
    }

    override fun writeInstallerInfo(
        facility: Facility,
        installerInfo: InstallerInformation,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        GlobalScope.launch {
            // Installer information is only logged, not stored.
            Log.d(tag, "write installer info $installerInfo")
            handler?.onSuccess(Unit)
        }
    }

    override fun storeFacilityModule(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    override fun applyFacilityModule(
        facilityModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>
    ) {
        this.executeChangeOnFacilityModule(GlobalScope, facilityModule, handler)
    }

    //================ private functions ================//

    private fun executeChangeOnFacility(
        scope: CoroutineScope,
        updatedFacility: Facility,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        // onSuccess runs only after update returns, so the handler sees the stored change. If
        // update throws, the handler is not called.
        scope.launch {
            this@DemoRepository.facilityDao.update(updatedFacility)
            handler?.onSuccess(Unit)
        }
    }

    private fun executeChangeOnFacilityModule(
        scope: CoroutineScope,
        updatedModule: FacilityModule,
        handler: RequestCallback<Unit, WriteSystemControlError>?
    ) {
        scope.launch {
            // Same order as executeChangeOnFacility: store first, then report success.
            this@DemoRepository.facilityModuleDao.update(updatedModule)
            handler?.onSuccess(Unit)
        }
    }

    /**
     * Overload for plain success lambdas. The lambda type picks it over the RequestCallback
     * version.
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
    private fun filterModulesByType(facility: Facility): List<FacilityModule> {
        // The SENSO and MULTIMATIC branches return from the function directly. Only the else
        // branch yields a value through the when expression.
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
                // Any other controller type keeps every demo module, including both sets of zones.
                this.demoModules
            }
        }
    }

    private fun createDefaultTimeProgram(): TimeProgram {
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
            periods = createStandardWeekSchedule(),
            syncState = SyncState.SYNCED
        )
    }

    /**
     * Periods have only a start time and a setpoint. Days hold two or three entries, within the
     * room program's maxPeriodsPerDay of 7. Saturday has no 00:00 entry.
     */
    private fun createEventsSchedule(): Map<String, List<TimePeriod>> {
        return mapOf(
            "monday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpointTemperature = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpointTemperature = 21.0f
                )
            ),
            "tuesday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpointTemperature = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpointTemperature = 21.0f
                )
            ),
            "wednesday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpointTemperature = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpointTemperature = 21.0f
                )
            ),
            "thursday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpointTemperature = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpointTemperature = 21.0f
                )
            ),
            "friday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpointTemperature = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpointTemperature = 21.0f
                ),
                TimePeriod(
                    startTime = "18:00",
                    setpointTemperature = 22.5f
                )
            ),
            "saturday" to mutableListOf(
                TimePeriod(
                    startTime = "08:30",
                    setpointTemperature = 21.0f
                ),
                TimePeriod(
                    startTime = "18:00",
                    setpointTemperature = 20.5f
                )
            ),
            "sunday" to mutableListOf(
                TimePeriod(
                    startTime = "00:00",
                    setpointTemperature = 19.0f
                ),
                TimePeriod(
                    startTime = "06:00",
                    setpointTemperature = 21.0f
                ),
                TimePeriod(
                    startTime = "17:00",
                    setpointTemperature = 22.5f
                )
            )
        )
    }

    /**
     * Thursday and Friday end at "24:00". These are plain strings, and the threeten
     * LocalTime.parse would reject that value, so code reading endTime must allow it.
     */
    private fun createSensoHeatingPeriods(): Map<String, List<TimePeriod>> {
        return mapOf(
            "monday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00",
                    setpointTemperature = 21.0f
                )
            ),
            "tuesday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00",
                    setpointTemperature = 21.0f
                )
            ),
            "wednesday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00",
                    setpointTemperature = 21.0f
                )
            ),
            "thursday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "24:00",
                    setpointTemperature = 21.0f
                )
            ),
            "friday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "24:00",
                    setpointTemperature = 21.0f
                )
            ),
            "saturday" to mutableListOf(
                TimePeriod(
                    startTime = "08:30",
                    endTime = "22:00",
                    setpointTemperature = 21.0f
                )
            ),
            "sunday" to mutableListOf(
                TimePeriod(
                    startTime = "06:00",
                    endTime = "22:00",
                    setpointTemperature = 21.0f
                )
            )
        )
    }

    /**
     * Windows without a setpoint. Used by DHW, circulation, ventilation, the MULTIMATIC zones and
     * the SENSO cooling program.
     */
    private fun createStandardWeekSchedule(): Map<String, List<TimePeriod>> {
        return mapOf(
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

    private fun createDhwTimeProgram(): TimeProgram {

        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
            periods = createStandardWeekSchedule(),
            setpointTemperature = 62.0f,
            lowerTemperature = null,
            syncState = SyncState.SYNCED
        )
    }

    private fun buildReportName(
        reportEnergyType: ReportEnergyType,
        reportFunctionType: ReportFunctionType
    ): String {
        // Builds two resource keys from the lowercased enum texts and joins the labels with a
        // newline. For CONSUMED_ELECTRICAL_POWER and DHW, with the default enum toString(), the
        // keys are "ti_report_view_consumed_electrical_power_label" and
        // "ti_report_view_dhw_label". Kotlin's lowercase() ignores the device locale, so the keys
        // do not vary by language.
        return StringResources.getStringByKey("ti_report_view_${reportEnergyType.toString()
            .lowercase()}_label")
            .toString() + "\n" + StringResources.getStringByKey("ti_report_view_${reportFunctionType.toString()
            .lowercase()}_label").toString()
    }

    private fun createMultimaticCoolingProgram(): TimeProgram {
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
            periods = createStandardWeekSchedule(),
            setpointTemperature = 24.0f,
            lowerTemperature = null,
            syncState = SyncState.SYNCED
        )
    }

    private fun createMultimaticHeatingProgram(): TimeProgram {
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
            periods = createStandardWeekSchedule(),
            setpointTemperature = 22.0f,
            lowerTemperature = 19.5f,
            syncState = SyncState.SYNCED
        )
    }

    private fun createRoomTimeProgram(): TimeProgram {
        // The only EVENTS program. It uses the start-only schedule above, with at most 7 periods
        // per day.
        return TimeProgram(
            type = TimeProgramType.EVENTS,
            periods = createEventsSchedule(),
            maxPeriodsPerDay = 7,
            syncState = SyncState.SYNCED
        )
    }

    private fun createSensoCoolingProgram(): TimeProgram {
        // A program-level setpoint of 18.0 on windows that carry no setpoint of their own,
        // allowing up to 12 periods per day.
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITH_SETPOINT,
            periods = createStandardWeekSchedule(),
            setpointTemperature = 18.0f,
            lowerTemperature = null,
            maxPeriodsPerDay = 12,
            syncState = SyncState.SYNCED
        )
    }

    private fun createSensoHeatingProgram(): TimeProgram {
        // setpointTemperature is null here, and each window carries its own 21.0 setpoint instead.
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITH_SETPOINT,
            periods = createSensoHeatingPeriods(),
            setpointTemperature = null,
            lowerTemperature = 19.5f,
            maxPeriodsPerDay = 12,
            syncState = SyncState.SYNCED
        )
    }

    private fun createVentilationTimeProgram(): TimeProgram {
        return TimeProgram(
            type = TimeProgramType.WINDOWS_WITHOUT_SETPOINT,
            periods = createStandardWeekSchedule(),
            setpointTemperature = 5.0f,
            lowerTemperature = 2.0f,
            syncState = SyncState.SYNCED
        )
    }

    private fun showDemoNotAvailableToast() {
        // Toast.makeText needs a Looper thread. Both callers invoke this synchronously, so they
        // must be called from the main thread.
        Toast.makeText(
            BaseApplication.getAppContext(),
            "this feature is not available in demo mode",
            Toast.LENGTH_SHORT
        ).show()
    }

}

/*
 * Each of the three convert overloads turns one API shape into ReportItems: live device reports
 * become HVAC_LIVE_DATA, the energy reports of each device become HVAC_HISTORICAL, and the PV
 * metering info becomes SPINE_LIVE_DATA. Every key is built by key(), so items of different
 * devices and types get distinct keys. An enum text that cannot be parsed becomes null through
 * parseEnum, and the item is still kept. Energy and PV labels are looked up by resource name
 * through StringResources, so a name with no resource shows as itself.
 */
package com.elvafen.remotecontrol.api.converter

import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.api.model.ApiEmfCapableDevice
import com.elvafen.remotecontrol.api.model.ApiLiveReportDevice
import com.elvafen.remotecontrol.api.model.ApiPvValueAndState
import com.elvafen.remotecontrol.api.model.ApiSpineTransientPvMeteringInfo
import com.elvafen.remotecontrol.api.model.ApiSyncState
import com.elvafen.remotecontrol.enums.ReportEnergyType
import com.elvafen.remotecontrol.enums.ReportFunctionType
import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.enums.ReportValueType
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.report.ReportItem

/**
 * Turns the API's live reports, energy reports and PV metering info into report items. An item's
 * key is "deviceId,TYPE,name".
 */
object PvMeteringInfoConverter {

    /**
     * The PV values come with no device id, so all of them are grouped under this fixed id.
     */
    private const val SPINE_DEVICE_ID = "spine_pv"

    /**
     * Device "d1", type HVAC_LIVE_DATA and name "flow" give "d1,HVAC_LIVE_DATA,flow"; a missing id
     * is passed in as "", so the key still has three parts.
     */
    private fun key(deviceId: String, type: ReportType, name: String) = "$deviceId,${type.name},$name"

    /**
     * Live data of the facility's devices; the items take the first sync state the API names.
     */
    fun convert(devices: List<ApiLiveReportDevice>?, syncStates: List<ApiSyncState>): List<ReportItem> {
        // All live items share one state: the first entry whose state parses. Null or unknown
        // states are skipped, and if none parses the state is null.
        val syncState = syncStates.firstNotNullOfOrNull { it.state?.parseEnum<SyncState>("meta.syncState.state") }
        // A null device list gives no items; otherwise each device adds one item per report, in
        // device order.
        return devices.orEmpty().flatMap { device ->
            val deviceId = device._id ?: ""
            device.reports.orEmpty().map { report ->
                ReportItem(
                    key = key(deviceId, ReportType.HVAC_LIVE_DATA, report._id ?: ""),
                    deviceId = deviceId,
                    deviceName = device.name ?: "",
                    type = ReportType.HVAC_LIVE_DATA,
                    name = report.name ?: "",
                    value = report.value,
                    unit = report.unit,
                    valueType = report.measurement_category?.parseEnum<ReportValueType>("reports.measurement_category"),
                    function = report.associated_device_function?.parseEnum<ReportFunctionType>("reports.associated_device_function"),
                    syncState = syncState
                )
            }
        }
    }

    /**
     * The energy reports each device offers, with the meter reading of its period.
     */
    fun convert(devices: List<ApiEmfCapableDevice>): List<ReportItem> =
        devices.flatMap { device ->
            val deviceId = device.id ?: ""
            // A device without reports adds nothing.
            device.reports.orEmpty().map { report ->
                val function = report.function?.parseEnum<ReportFunctionType>("reports.function")
                // These parsed values may be null. In the label names below they then read as
                // "null", so the resource name ends in "_null_label".
                val energyType = report.energyType?.parseEnum<ReportEnergyType>("reports.energyType")
                // The key takes the raw API texts of function and energy type, joined as
                // "function_energyType", not the parsed enums. The name is the energy label and
                // the function label on two lines. Energy items are always marked SYNCED.
                ReportItem(
                    key = key(deviceId, ReportType.HVAC_HISTORICAL, "${report.function}_${report.energyType}"),
                    deviceId = deviceId,
                    deviceName = device.marketingName ?: "",
                    type = ReportType.HVAC_HISTORICAL,
                    name = StringResources.getStringForTi("ti_report_view_${energyType.toString().lowercase()}_label") +
                        "\n" + StringResources.getStringForTi("ti_report_view_${function.toString().lowercase()}_label"),
                    value = report.currentMeterReading,
                    function = function,
                    energyType = energyType,
                    from = report.from,
                    to = report.to,
                    syncState = SyncState.SYNCED
                )
            }
        }

    /**
     * The PV system's current values; each keeps its own sync state.
     */
    fun convert(info: ApiSpineTransientPvMeteringInfo): List<ReportItem> =
        listOfNotNull(
            spineItem("pvCurrentGeneration", info.pvCurrentGeneration, ReportValueType.POWER, "W"),
            spineItem("pvSelfConsumptionRate", info.pvSelfConsumptionRate, ReportValueType.PERCENT, "%"),
            spineItem("pvAutarchyRate", info.pvAutarchyRate, ReportValueType.PERCENT, "%"),
            spineItem("pvGridFeedIn", info.pvGridFeedIn, ReportValueType.POWER, "W"),
            spineItem("pvPeakPerformance", info.pvPeakPerformance, ReportValueType.POWER, "W"),
            spineItem("pvPowerFeedInLimit", info.pvPowerFeedInLimit, ReportValueType.LIMIT, "%"),
            spineItem("pvSelfConsumptionPower", info.pvSelfConsumptionPower, ReportValueType.POWER, "W")
        )

    /**
     * A null value gives no item, so listOfNotNull in convert drops metrics the API left out. The
     * unit and value type come from the caller; the sync state comes from the value itself and is
     * null when it cannot be parsed.
     */
    private fun spineItem(name: String, value: ApiPvValueAndState?, valueType: ReportValueType, unit: String): ReportItem? =
        value?.let {
            // The name "pvGridFeedIn" gives the key "spine_pv,SPINE_LIVE_DATA,pvGridFeedIn" and
            // the label resource "ti_report_view_pvGridFeedIn_label".
            ReportItem(
                key = key(SPINE_DEVICE_ID, ReportType.SPINE_LIVE_DATA, name),
                deviceId = SPINE_DEVICE_ID,
                deviceName = StringResources.getStringForTi("ti_report_view_pv_label"),
                type = ReportType.SPINE_LIVE_DATA,
                name = StringResources.getStringForTi("ti_report_view_${name}_label"),
                value = it.value,
                unit = unit,
                valueType = valueType,
                function = ReportFunctionType.PV,
                syncState = it.state?.parseEnum<SyncState>("$name.state")
            )
        }
}

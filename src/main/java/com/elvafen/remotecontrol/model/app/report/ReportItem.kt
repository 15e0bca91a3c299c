/*
 * Describes one report entry for a device, with its key, device, type and name always required.
 */
package com.elvafen.remotecontrol.model.app.report

import com.elvafen.remotecontrol.enums.ReportEnergyType
import com.elvafen.remotecontrol.enums.ReportFunctionType
import com.elvafen.remotecontrol.enums.ReportType
import com.elvafen.remotecontrol.enums.ReportValueType
import com.elvafen.remotecontrol.enums.SyncState

data class ReportItem(
    val key: String,
    val deviceId: String,
    val deviceName: String,
    val type: ReportType,
    val name: String,
    val value: Float? = null,
    val unit: String? = null,
    val valueType: ReportValueType? = null,
    val function: ReportFunctionType? = null,
    val energyType: ReportEnergyType? = null,
    val from: String? = null,
    val to: String? = null,
    val syncState: SyncState? = null,
)

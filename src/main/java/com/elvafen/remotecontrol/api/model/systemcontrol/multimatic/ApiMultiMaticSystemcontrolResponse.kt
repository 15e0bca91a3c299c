/*
 * Gathers one system control snapshot: status, configuration, and lists of zones, dhw, ventilation
 * and parameter entries.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

import com.elvafen.remotecontrol.api.model.systemcontrol.ApiParameterConfiguration
import com.elvafen.remotecontrol.api.model.systemcontrol.ApiSystemcontrolStatus

/**
 * Every section is nullable, so callers must check each for null, not only for an empty list,
 * before reading it.
 */
data class ApiMultiMaticSystemcontrolResponse(
    val status: ApiSystemcontrolStatus?,
    val configuration: ApiMultiMaticSystemcontrolConfiguration?,
    val zones: List<ApiMultiMaticZone>?,
    val dhw: List<ApiMultiMaticDHW>?,
    val ventilation: List<ApiMultiMaticVentilation>?,
    val parameters: List<ApiParameterConfiguration>?
)

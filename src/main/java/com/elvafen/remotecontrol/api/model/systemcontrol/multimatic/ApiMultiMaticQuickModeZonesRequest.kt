/*
 * Wraps a zone quick-mode value in a one-property object named quickmode.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.multimatic

data class ApiMultiMaticQuickModeZonesRequest(val quickmode: ApiMultiMaticQuickModeZones)

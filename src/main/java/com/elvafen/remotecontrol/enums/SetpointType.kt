/*
 * How a module's setpoint is expressed: temperature, level or setting; FacilityModuleType picks
 * one per module.
 */
package com.elvafen.remotecontrol.enums

enum class SetpointType { TEMPERATURE, LEVEL, SETTING }

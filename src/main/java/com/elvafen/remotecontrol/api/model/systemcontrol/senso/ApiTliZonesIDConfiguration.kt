/*
 * Holds a zone's settings and readings, all nullable with no defaults, so every argument must be
 * passed, even as null.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

/**
 * As a data class, equality and copy cover all eleven properties; copy(current_desired_setpoint =
 * x) changes one value and keeps the rest.
 */
data class ApiTliZonesIDConfiguration(val name : String?,
                                      val enabled : Boolean?,
                                      val eco_mode : Boolean?,
                                      val active_function : String?,
                                      val inside_temperature : Float?,
                                      val current_desired_setpoint : Float?,
                                      val current_quickmode : String?,
                                      val quick_veto : ApiTliZonesIDConfigurationQuickVeto?,
                                      val away : ApiTliConfigurationAway?,
                                      val manual_cooling_active : Boolean?,
                                      val humidity : Int?)

/*
 * Holds ventilation settings as optional values.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol.senso

/**
 * Every parameter defaults to null, so an instance can be built naming only the fields being set.
 */
data class ApiTliVentilationConfiguration(val operation_mode : String? = null,
                                          val max_day_level : Float? = null,
                                          val max_night_level : Float? = null,
                                          val current_quickmode : String? = null,
                                          val away: ApiTliConfigurationAway? = null)

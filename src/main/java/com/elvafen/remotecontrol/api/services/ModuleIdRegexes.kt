package com.elvafen.remotecontrol.api.services

/**
 * Patterns for the resource links that the API reports sync states for, one pair per module kind:
 * the module's state (the module and everything below it, its time program included) and its time
 * program alone. MultiMatic links carry the module id (`…/systemcontrol/v1/zones/<id>/heating/…`);
 * Senso links have no id for hot water and ventilation (`…/systemcontrol/tli/v1/dhw/hotwater/…`).
 */
object ModuleIdRegexes {

    /** The facility itself, `…/facilities/<serial>`. */
    val facilityLinkRegex = Regex("^(.*/)?facilities/[^/]+/?$")

    fun roomStateRegex(id: String) = Regex("^.*/rbr/v1/rooms/${Regex.escape(id)}(/.*)?$")

    fun roomTimeProgramRegex(id: String) = Regex("^.*/rbr/v1/rooms/${Regex.escape(id)}/timeprogram/?$")

    fun heatingZoneStateRegex(id: String) = Regex("^.*/zones/${Regex.escape(id)}(/(heating|configuration)(/.*)?)?/?$")

    fun heatingZoneTimeProgramRegex(id: String) = Regex("^.*/zones/${Regex.escape(id)}/heating/timeprogram/?$")

    fun coolingZoneStateRegex(id: String) = Regex("^.*/zones/${Regex.escape(id)}(/(cooling|configuration)(/.*)?)?/?$")

    fun coolingZoneTimeProgramRegex(id: String) = Regex("^.*/zones/${Regex.escape(id)}/cooling/timeprogram/?$")

    fun dhwStateRegex(id: String) = Regex("^.*/dhw(/${Regex.escape(id)})?(/(hotwater|configuration)(/.*)?)?/?$")

    fun dhwTimeProgramRegex(id: String) = Regex("^.*/dhw(/${Regex.escape(id)})?/hotwater/timeprogram/?$")

    fun circulationStateRegex(id: String) = Regex("^.*/dhw(/${Regex.escape(id)})?/circulation(/.*)?$")

    fun circulationTimeProgramRegex(id: String) = Regex("^.*/dhw(/${Regex.escape(id)})?/circulation/timeprogram/?$")

    fun ventilationStateRegex(id: String) = Regex("^.*/ventilation(/${Regex.escape(id)})?(/.*)?$")

    fun ventilationTimeProgramRegex(id: String) = Regex("^.*/ventilation(/${Regex.escape(id)})?(/fan)?/timeprogram/?$")
}

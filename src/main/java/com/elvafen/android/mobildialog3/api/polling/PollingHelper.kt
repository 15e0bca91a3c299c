package com.elvafen.android.mobildialog3.api.polling

/**
 * Classifies request paths of the API (the part after "/mobile/api/v4", starting with "/", e.g.
 * "/facilities/<serial>/rbr/v1/rooms/3/timeprogram") for the error codes AlertUtil builds. A query
 * string is ignored.
 */
object PollingHelper {

    private fun pathOf(urlPath: String) = urlPath.substringBefore('?')

    private fun hasSegment(urlPath: String, segment: String) = pathOf(urlPath).split('/').contains(segment)

    /**
     * The API area a path belongs to: 0 room-by-room rooms, 1 other room-by-room paths (repeaters,
     * installation status), 2 system control zones, 3 other system control paths, 4 HVAC state, 5
     * the facility list and public facility paths, 6 facility system, 7 live report and EMF, 8
     * account, 9 spine, 10 common services, 11 registration, 12 facility storage; -1 for any other
     * path.
     */
    fun segmentKind(urlPath: String): Int {
        val path = pathOf(urlPath)
        return when {
            path.startsWith("/account/") -> 8
            path.startsWith("/common/") -> 10
            path == "/facilities" || path.contains("/public/") -> 5
            path.contains("/registration/") -> 11
            path.contains("/rbr/v1/rooms") -> 0
            path.contains("/rbr/") -> 1
            path.contains("/systemcontrol/") -> if (path.contains("/zones")) 2 else 3
            path.contains("/hvacstate/") -> 4
            path.contains("/system/") -> 6
            path.contains("/livereport/") || path.contains("/emf/") -> 7
            path.contains("/spine/") -> 9
            path.contains("/storage/") -> 12
            else -> -1
        }
    }

    /**
     * The resource a path ends in: 0 rooms, 2 zones, 100 configuration, 101 timeprogram, 102 quick
     * veto, 103 holiday mode, 104 quick mode, 105 status, 106 parameters, 107 repeaters, 108
     * details, 109 new, 110 devices, 111 name, 112 a setpoint, 113 an operation mode, 114 installer
     * info, 115 settings, 116 away, 117 a boost or switch mode (hot water boost, ventilation boost,
     * system off, manual cooling); -1 for any other last segment.
     */
    fun pathCode(urlPath: String): Int {
        val last = pathOf(urlPath).substringAfterLast('/')
        return when {
            last == "rooms" -> 0
            last == "zones" -> 2
            last == "configuration" -> 100
            last == "timeprogram" -> 101
            last == "quickVeto" || last == "quick_veto" -> 102
            last == "holidaymode" -> 103
            last == "quickmode" -> 104
            last == "status" -> 105
            last == "parameters" -> 106
            last == "repeaters" -> 107
            last == "details" -> 108
            last == "new" -> 109
            last == "devices" -> 110
            last == "name" -> 111
            last.contains("setpoint", ignoreCase = true) -> 112
            last == "mode" || last == "operation_mode" || last == "operationMode" -> 113
            last == "installerinfo" -> 114
            last.endsWith("settings") -> 115
            last == "away" -> 116
            last in listOf("hotwater_boost", "ventilation_boost", "system_off", "manual_cooling") -> 117
            else -> -1
        }
    }

    /** Hot water circulation paths. */
    fun isCircuit(urlPath: String) = hasSegment(urlPath, "circulation")

    /** Hot water paths (all of "/dhw"; circulation is told apart by [isCircuit] first). */
    fun isHotWaterGroup(urlPath: String) = hasSegment(urlPath, "dhw")

    /**
     * Ventilation paths (fan levels, operation mode, time program, away, boost). The system-wide
     * ".../configuration/ventilation_boost" is not one of them.
     */
    fun isHeatingGroup(urlPath: String) = hasSegment(urlPath, "ventilation")

    /** Cooling paths of a zone. */
    fun isZoneGroup(urlPath: String) = hasSegment(urlPath, "cooling")

    /** Heating paths of a zone (setpoints, setback temperature, mode, time program). */
    fun isRoomGroup(urlPath: String) = hasSegment(urlPath, "heating")
}

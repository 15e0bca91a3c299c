/*
 * The response classes are built with Gson from JSON text, so the fixtures follow the API's field
 * names. The week helper repeats one day's entries for all seven days. The multiMatic helper
 * builds a two-zone response with one hot-water circuit, and its first zone's id and heating mode
 * can be varied. Each test passes the parsed zones and hot-water part to MultiMaticConverter or
 * SensoConverter, with null leading arguments and no sync states, and checks the resulting
 * modules' fields.
 */
package com.elvafen.remotecontrol.api.converter

import com.elvafen.remotecontrol.api.model.systemcontrol.multimatic.ApiMultiMaticSystemcontrolResponse
import com.elvafen.remotecontrol.api.model.systemcontrol.senso.ApiTliResponse
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * System-control responses in the API's JSON shape, turned into facility modules by the two
 * converters.
 */
@RunWith(RobolectricTestRunner::class)
class SystemControlConvertersTest {

    /**
     * A plain Gson with no registered adapters.
     */
    private val gson = Gson()

    /**
     * A timeprogram object whose seven day keys all hold the same list, so any day can be checked
     * against it.
     */
    private fun week(day: String) = """{"monday": $day, "tuesday": $day, "wednesday": $day, "thursday": $day,
        "friday": $day, "saturday": $day, "sunday": $day}"""

    /**
     * The first zone's name has spaces on both sides, which the conversion must trim. The second
     * zone is disabled with mode OFF and has no time program. Hot water has one ON and one OFF
     * switch point.
     */
    private fun multiMatic(zoneId: String, mode: String) = gson.fromJson(
        """{"zones": [
            {"_id": "$zoneId", "configuration": {"name": " Ground floor ", "enabled": true, "active_function": "HEATING",
                "inside_temperature": 21.5},
             "heating": {"configuration": {"mode": "$mode", "setpoint_temperature": 21.0, "setback_temperature": 17.0},
                "timeprogram": ${week("""[{"startTime": "06:00", "setting": "DAY"}, {"startTime": "22:00", "setting": "NIGHT"}]""")}}},
            {"_id": "Control_ZO2", "configuration": {"name": "First floor", "enabled": false},
             "heating": {"configuration": {"mode": "OFF", "setpoint_temperature": 20.0, "setback_temperature": 16.0}}}],
          "dhw": [{"_id": "Control_DHW", "hotwater": {"configuration": {"operation_mode": "ON", "temperature_setpoint": 55.0},
                "timeprogram": ${week("""[{"startTime": "05:30", "mode": "ON"}, {"startTime": "07:00", "mode": "OFF"}]""")}}}]}""",
        ApiMultiMaticSystemcontrolResponse::class.java
    )

    @Test
    fun multiMaticResponseBecomesZonesAndHotWater() {
        val response = multiMatic("Control_ZO1", "AUTO")
        // Destructuring follows the order of the zones array: the ground floor first, then the
        // first floor.
        val (ground, first) = response.zones!!.map {
            MultiMaticConverter.convertZone(null, null, it, FacilityModuleType.MULTIMATIC_HEATING_ZONE, emptyList())
        }
        val hotWater = MultiMaticConverter.convertHotwater(null, null, response.dhw!!.single(), emptyList())

        assertEquals("Ground floor", ground.name)
        assertEquals(OperationMode.AUTO, ground.operationMode)
        assertEquals(21.0f, ground.daySetPoint)
        assertEquals(17.0f, ground.setbackSetPoint)
        // The DAY entry at 06:00 and the NIGHT entry at 22:00 become a single period from 06:00 to
        // 22:00; the NIGHT entry gives no period of its own.
        assertEquals(listOf(TimePeriod("06:00", "22:00")), ground.timeProgram!!.dayTimePrograms["monday"])
        assertEquals(false, ground.isHidden)
        assertEquals(OperationMode.OFF, first.operationMode)
        // The zone with enabled false converts with isHidden true; the enabled ground floor stays
        // visible.
        assertEquals(true, first.isHidden)
        assertEquals(OperationMode.ON, hotWater.operationMode)
        assertEquals(55.0f, hotWater.daySetPoint)
        // ON at 05:30 and OFF at 07:00 make one ON period from 05:30 to 07:00; sunday holds it
        // too, since week repeats the list.
        assertEquals(listOf(TimePeriod("05:30", "07:00", mode = OperationMode.ON)), hotWater.timeProgram!!.dayTimePrograms["sunday"])
    }

    @Test
    fun sensoResponseBecomesZonesAndHotWater() {
        // Unlike MultiMatic, Senso periods carry explicit start_time and end_time with an optional
        // setpoint, and dhw is a single object rather than an array.
        val response = gson.fromJson(
            """{"zones": [
                {"_id": "1", "configuration": {"name": "Living area", "enabled": true, "active_function": "HEATING"},
                 "heating": {"configuration": {"operation_mode": "TIME_CONTROLLED", "setback_temperature_setpoint": 17.0,
                    "manual_mode_temperature_setpoint": 21.0},
                    "timeprogram": ${week("""[{"start_time": "06:00", "end_time": "22:00", "setpoint": 21.0}]""")}}},
                {"_id": "2", "configuration": {"name": "Sleeping area", "enabled": true, "active_function": "HEATING"},
                 "heating": {"configuration": {"operation_mode": "MANUAL", "setback_temperature_setpoint": 16.0,
                    "manual_mode_temperature_setpoint": 18.0}, "timeprogram": ${week("[]")}}}],
              "dhw": {"hotwater": {"configuration": {"operation_mode": "TIME_CONTROLLED", "hotwater_temperature_setpoint": 50.0},
                    "timeprogram": ${week("""[{"start_time": "05:00", "end_time": "08:00"}]""")}}}}""",
            ApiTliResponse::class.java
        )
        val (living, sleeping) = response.zones!!.map {
            SensoConverter.toZoneModule(null, it, FacilityModuleType.SENSO_HEATING_ZONE, emptyList())
        }
        // dhw is one object here, so it is passed as is, with no single().
        val hotWater = SensoConverter.toDhwModule(null, null, response.dhw!!, emptyList())

        assertEquals(OperationMode.TIME_CONTROLLED, living.operationMode)
        // manual_mode_temperature_setpoint becomes manualSetpoint, and
        // setback_temperature_setpoint becomes setbackSetPoint.
        assertEquals(21.0f, living.manualSetpoint)
        assertEquals(17.0f, living.setbackSetPoint)
        // The period keeps the 21.0 setpoint from its JSON entry as its third value.
        assertEquals(listOf(TimePeriod("06:00", "22:00", 21.0f)), living.timeProgram!!.dayTimePrograms["friday"])
        assertEquals(OperationMode.MANUAL, sleeping.operationMode)
        assertEquals(18.0f, sleeping.manualSetpoint)
        assertEquals(OperationMode.TIME_CONTROLLED, hotWater.operationMode)
        assertEquals(50.0f, hotWater.daySetPoint)
        // Hot-water periods carry no setpoint, so only the start time is checked.
        assertEquals("05:00", hotWater.timeProgram!!.dayTimePrograms["monday"]!!.single().startTime)
    }

    /**
     * The test passes only if conversion throws this exception.
     */
    @Test(expected = RequiredAttributeMissingException::class)
    fun zoneWithoutIdIsRefused() {
        // Only the id differs from the zone that converts in the first test.
        val zone = multiMatic("Control_ZO1", "AUTO").zones!!.first().copy(_id = null)
        MultiMaticConverter.convertZone(null, null, zone, FacilityModuleType.MULTIMATIC_HEATING_ZONE, emptyList())
    }

    @Test
    fun unknownOperationModeLeavesTheModeEmpty() {
        // TURBO is not one of the operation modes the converter knows.
        val zone = multiMatic("Control_ZO1", "TURBO").zones!!.first()
        val module = MultiMaticConverter.convertZone(null, null, zone, FacilityModuleType.MULTIMATIC_HEATING_ZONE, emptyList())

        // An unknown mode leaves operationMode null, while the rest of the zone still converts, as
        // the setpoint check shows.
        assertNull(module.operationMode)
        assertEquals(21.0f, module.daySetPoint)
    }
}

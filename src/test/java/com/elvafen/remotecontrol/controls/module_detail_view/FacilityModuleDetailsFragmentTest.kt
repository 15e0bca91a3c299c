package com.elvafen.remotecontrol.controls.module_detail_view

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.enums.OperationMode
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalTime
import java.time.ZoneId

/**
 * The module detail, opened from a dashboard tile: operation mode, setpoints and quick veto reach
 * the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class FacilityModuleDetailsFragmentTest : LauncherTest() {

    private val zone = "$home/systemcontrol/v1/zones/Control_ZO1"
    private val room = "$home/rbr/v1/rooms/0/configuration"

    private var started = false

    /** Starts the app (anew) with the stored session, switches to [facility] if given and opens the tile [name]. */
    private fun openTile(name: String, facility: String = "Home"): Activity {
        // a new start polls the facility's data at once
        if (started) PollingBackgroundManager.stopPolling() else logIn()
        started = true
        val activity = launch()
        selectFacility(activity, facility)
        lateinit var tile: View
        waitFor {
            val tiles = activity.findViewById<RecyclerView?>(R.id.recyclerViewFacilityModules)
            (0 until (tiles?.childCount ?: 0)).map { tiles!!.getChildAt(it) }
                .firstOrNull { texts(it).contains(name) }?.also { tile = it } != null
        }
        tile.performClick()
        waitFor { activity.findViewById<View?>(R.id.btnModeSelection) != null }
        return activity
    }

    private fun modeButton(activity: Activity) = activity.findViewById<Button>(R.id.btnOperationMode)

    private fun pressPlus(activity: Activity) = pressPlus(activity.window.decorView)

    private fun pressPlus(dial: View) {
        val plus = dial.findViewById<View>(R.id.btnPlus)
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    @Test
    fun changedOperationModeReachesTheStandIn() {
        val cases = listOf(
            Triple("Ground floor" to "Home", OperationMode.DAY, "$zone/heating/configuration/mode"),
            Triple("Living room" to "Home", OperationMode.MANUAL, "$room/operationMode"),
            Triple("Living area" to "Holiday house", OperationMode.MANUAL,
                "facilities/STANDIN00000000000000000002/systemcontrol/tli/v1/zones/1/heating/configuration/operation_mode")
        )
        for ((tile, mode, path) in cases) {
            val activity = openTile(tile.first, tile.second)

            modeButton(activity).performClick()
            val selector = activity.findViewById<ViewGroup>(R.id.btnModeSelection)
            lateinit var option: View
            waitFor {
                (0 until selector.childCount).map { selector.getChildAt(it) }
                    .firstOrNull { texts(it).contains(mode.translation) }?.also { option = it } != null
            }
            option.performClick()

            waitFor { backend.get(path).asString == mode.name }
            // on return the module shows the mode the system now has
            val again = openTile(tile.first, tile.second)
            waitFor { modeButton(again).text == mode.translation }
        }
    }

    @Test
    fun staticSetpointsReachTheStandIn() {
        val dhw = "$home/systemcontrol/v1/dhw/Control_DHW/hotwater/configuration"
        // tile, mode set at the stand-in, setpoint written
        val cases = listOf(
            Triple("Ground floor", "$zone/heating/configuration/mode" to "DAY", "$zone/heating/configuration/setpoint_temperature"),
            Triple("Ground floor", "$zone/heating/configuration/mode" to "NIGHT", "$zone/heating/configuration/setback_temperature"),
            Triple("Living room", "$room/operationMode" to "MANUAL", "$room/temperatureSetpoint"),
            Triple(app.getString(R.string.ti_hotwater_header_title), "$dhw/operation_mode" to "ON", "$dhw/temperature_setpoint")
        )
        for ((tile, mode, setpoint) in cases) {
            backend.put(mode.first, JsonPrimitive(mode.second))
            val before = backend.get(setpoint).asFloat
            val activity = openTile(tile)
            waitFor { modeButton(activity).text == OperationMode.valueOf(mode.second).translation &&
                activity.findViewById<View>(R.id.btnPlus).isEnabled }

            pressPlus(activity)

            waitFor { backend.get(setpoint).asFloat > before }
        }

        // the ventilation level is set in the module's time program screen and saved with its done button
        val fan = "$home/systemcontrol/v1/ventilation/Control_VENT1/fan/configuration"
        val level = backend.get("$fan/day_level").asInt
        val activity = openTile(app.getString(R.string.ti_ventilation_header_title))
        shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)
        waitFor { activity.findViewById<View?>(R.id.daySetpointView)?.isShown == true }
        pressPlus(activity.findViewById<View>(R.id.daySetpointView))
        shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)
        waitFor { backend.get("$fan/day_level").asInt > level }
    }

    @Test
    fun quickVetoIsSetShownAndCancelled() {
        val activity = openTile("Ground floor")
        waitFor { activity.findViewById<View>(R.id.btnPlus).isEnabled && activity.findViewById<TextView>(R.id.setpointValue).text.isNotEmpty() }

        // a step on the dial of a zone in AUTO starts a quick veto
        pressPlus(activity)
        waitFor { activity.findViewById<View>(R.id.btnSendQv).isShown }
        val shown = activity.findViewById<TextView>(R.id.setpointValue).text.toString()
        activity.findViewById<View>(R.id.button).performClick()

        // the veto is written with the temperature the dial shows
        waitFor { backend.get("$zone/configuration/quick_veto/active").asBoolean }
        val setpoint = backend.get("$zone/configuration/quick_veto/setpoint_temperature").asFloat
        assertTrue("$setpoint $shown", shown.contains(setpoint.toString()))

        // sent: the veto shows as running with its cancel button, and cancelling ends it at the stand-in
        waitFor { !activity.findViewById<View>(R.id.btnSendQv).isShown && activity.findViewById<View>(R.id.btnCancelQv).isShown }
        activity.findViewById<View>(R.id.btnCancelQv).performClick()
        waitFor { !backend.get("$zone/configuration/quick_veto/active").asBoolean }
    }

    @Test
    fun aRoomInAutoShowsTheSetpointOfItsTimeProgramAtTheFacilitysTime() {
        val activity = openTile("Living room")
        // Monday to Sunday: 21 °C from 06:00, 17 °C from 22:00, in the facility's time zone; before the day's first event, the app shows that event's
        val expected = if (LocalTime.now(ZoneId.of("Europe/Berlin")).hour < 22) "21" else "17"
        waitFor { activity.findViewById<TextView>(R.id.setpointValue).text.contains(expected) }
    }
}

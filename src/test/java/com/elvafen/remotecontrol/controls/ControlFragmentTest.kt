package com.elvafen.remotecontrol.controls

import android.app.Activity
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.LauncherTest
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The dashboard, from the launcher with a stored session: the selected facility's module tiles,
 * its state screens, the facility switch, the tile order and event polling.
 */
@RunWith(RobolectricTestRunner::class)
class ControlFragmentTest : LauncherTest() {

    private fun tiles(activity: Activity): List<String> =
        activity.findViewById<RecyclerView?>(R.id.recyclerViewFacilityModules)?.let { texts(it) } ?: emptyList()

    /** The tiles' names in the order they are laid out. */
    private fun tileNames(activity: Activity): List<String> =
        activity.findViewById<RecyclerView?>(R.id.recyclerViewFacilityModules)?.let { grid ->
            (0 until grid.childCount).map { grid.getChildAt(it) }.sortedWith(compareBy({ it.top }, { it.left }))
                .map { it.findViewById<TextView>(R.id.txvModuleName).text.toString() }
        } ?: emptyList()

    /** The dashboard of the facility "Home" once its tiles are loaded. */
    private fun openHome(): Activity {
        logIn()
        val activity = launch()
        selectFacility(activity, "Home")
        waitFor { tiles(activity).contains("Ground floor") }
        return activity
    }

    /** A new start of the app with the stored session: polling begins anew with the next launch. */
    private fun restart(): Activity {
        PollingBackgroundManager.stopPolling()
        return launch()
    }

    @Test
    fun withStoredSessionWelcomeGoesOnToTheDashboardWithTheFacilitysModules() {
        val activity = openHome()
        val shown = tiles(activity)
        assertTrue(shown.toString(), shown.contains("First floor"))
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.ti_hotwater_header_title)))
        // the zone is in AUTO: its tile shows the day or the setback temperature of its time program
        assertTrue(shown.toString(), shown.indexOf("Ground floor").let { shown[it + 1] in listOf("21.0 °C", "17.0 °C") })
        // the outside temperature of the system's status
        waitFor { activity.findViewById<TextView>(R.id.txvOutsideTemperature).let { it.isShown && it.text == "9.5 °C" } }
    }

    @Test
    fun eachFacilityStateShowsItsScreen() {
        openHome()
        val states = listOf<Triple<String, JsonElement, Int>>(
            Triple("$home/system/v1/status/onlineStatus/status", JsonPrimitive("OFFLINE"),
                R.string.ti_shared_alert_facilityOfflineInformation_title),
            // an update counts as initializing: the system-init screen shows the gateway update
            Triple("$home/system/v1/status/firmwareUpdateStatus/status", JsonPrimitive("UPDATE_PENDING"),
                R.string.ti_systemInit_view_gatewayUpdate_label),
            Triple("$home/capabilities", JsonArray().apply { add("ROOM_BY_ROOM") },
                R.string.ti_shared_alert_facilityNotMulimaticCompatibleInformation_title),
            Triple("$home/migration/status/migration_status", JsonPrimitive("COMPLETED"),
                R.string.ti_facility_migrated_successfully_title)
        )
        for ((path, value, screen) in states) {
            val before = backend.get(path)!!
            backend.put(path, value)
            val activity = restart()
            waitFor { texts(activity.window.decorView).contains(app.getString(screen)) }
            backend.put(path, before)
        }
    }

    @Test
    fun theSpinnerSwitchesToTheOtherFacilitysModules() {
        val activity = openHome()

        selectFacility(activity, "Holiday house")

        waitFor { tiles(activity).contains("Living area") && !tiles(activity).contains("Ground floor") }
        assertTrue(tiles(activity).contains("Sleeping area"))
    }

    @Test
    fun aDraggedTileKeepsItsPlaceAcrossARestart() {
        // the backend announces no changes meanwhile: no refresh redraws the tiles during the drag
        backend.put("$home/events/v1", JsonArray())
        logIn()
        val activity = launch()
        selectFacility(activity, "Home")
        // all tiles are there and the loading has settled: the same tiles a while in a row
        var last = emptyList<String>()
        var same = 0
        waitFor {
            val now = tileNames(activity)
            same = if (now == last) same + 1 else 0
            last = now
            same >= 20 && now.containsAll(listOf("Ground floor", "Living room", "Bedroom"))
        }
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerViewFacilityModules)
        val order = tileNames(activity)
        val (first, second) = (0 until grid.childCount).map { grid.getChildAt(it) }
            .sortedWith(compareBy({ it.top }, { it.left })).take(2)

        // the tile is picked up by a long press, moved a little past the next one and dropped
        val x = first.left + first.width / 2f
        val y = first.top + first.height / 2f
        val dx = (second.left - first.left).toFloat().let { it + Math.signum(it) * 10 }
        val dy = (second.top - first.top).toFloat().let { it + Math.signum(it) * 10 }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        first.performLongClick()
        for (step in 1..4) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0))
            waitFor { !grid.isLayoutRequested }
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        // the drop is over once the tile has settled; then the new order is stored for the facility
        waitFor { first.translationX == 0f && first.translationY == 0f }
        waitFor { runBlocking(Dispatchers.IO) { BaseApplication.repository.getPermanentFacilityModuleData(firstFacility) }.size >= order.size }
        val dropped = tileNames(activity)
        assertEquals(order.size, dropped.size)
        assertNotEquals(order, dropped)

        val again = restart()
        waitFor { tileNames(again) == dropped }
    }

    @Test
    fun aChangeAtTheBackendReachesTheDashboardThroughEventPolling() {
        val activity = openHome()

        backend.put("$home/systemcontrol/v1/zones/Control_ZO1/configuration/name", JsonPrimitive("Ground floor east"))
        val events = backend.get("$home/events/v1")!!.asJsonArray
        events.add(JsonObject().apply { addProperty("resourceLink", "/$home/systemcontrol/v1/zones/Control_ZO1") })
        backend.put("$home/events/v1", events)

        waitFor { tiles(activity).contains("Ground floor east") }
        assertEquals(false, tiles(activity).contains("Ground floor"))
    }
}

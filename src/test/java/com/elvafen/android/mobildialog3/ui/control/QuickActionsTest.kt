package com.elvafen.android.mobildialog3.ui.control

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDateTime

/**
 * Quick actions, from the dashboard's quick-action button: each quick mode a MultiMatic and a
 * Senso facility offer is sent to the stand-in, shown as active on the dashboard and cancelled.
 */
@RunWith(RobolectricTestRunner::class)
class QuickActionsTest : LauncherTest() {

    private fun openQuickActions(dashboard: Activity): Activity {
        dashboard.findViewById<View>(R.id.btnQuickAction).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        return Robolectric.buildActivity(QuickActionsActivity::class.java, intent).setup().get()
    }

    private fun rows(quickActions: Activity) = quickActions.findViewById<RecyclerView?>(R.id.recyclerViewQickActions)

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View?>(id)?.isShown == true

    private fun icon(dashboard: Activity) = shadowOf(dashboard.findViewById<ImageButton>(R.id.btnQuickAction).drawable).createdFromResId

    private fun tiles(dashboard: Activity) = dashboard.findViewById<RecyclerView?>(R.id.recyclerViewFacilityModules)?.let { texts(it) } ?: emptyList()

    /**
     * The row at [position] of the list [list] finds, scrolled to: waited for while the list lays
     * out changed data, or is built anew (the sub list is, at each update of the data).
     */
    private fun row(list: () -> RecyclerView, position: Int): View {
        var row: View? = null
        waitFor {
            val current = list()
            current.scrollToPosition(position)
            row = current.findViewHolderForAdapterPosition(position)?.itemView
            row != null
        }
        return row!!
    }

    private fun clickRow(list: () -> RecyclerView, position: Int) = row(list, position).performClick()

    /** The position of the row of [list] that shows [text]. */
    private fun rowWith(list: () -> RecyclerView, text: String) = (0 until list().adapter!!.itemCount).first { texts(row(list, it)).contains(text) }

    /**
     * Opens the action at the row [action] picks of the list (the app opens an active mode shown
     * alone at once) and submits it for the part [part] picks: where the action lists its parts
     * first, that part's row; where it has a toggle per part, that toggle switched.
     */
    private fun submit(quickActions: Activity, action: (() -> RecyclerView) -> Int, part: (() -> RecyclerView) -> Int) {
        waitFor { shown(quickActions, R.id.btnSubmit) || shown(quickActions, R.id.subList) || (rows(quickActions)?.adapter?.itemCount ?: 0) > 1 }
        val list = { rows(quickActions)!! }
        if (shown(quickActions, R.id.recyclerViewQickActions)) clickRow(list, action(list))
        waitFor { shown(quickActions, R.id.btnSubmit) || shown(quickActions, R.id.subList) }
        val subList = { quickActions.findViewById<RecyclerView>(R.id.subList) }
        if (shown(quickActions, R.id.subList)) {
            // all modules is one of the rows: no selector without a state shows above them
            assertFalse(shown(quickActions, R.id.facilitySelector))
            clickRow(subList, part(subList))
        }
        waitFor { shown(quickActions, R.id.btnSubmit) }
        val toggles = { quickActions.findViewById<RecyclerView>(R.id.recViewQaPerZone) }
        if (toggles().isShown) row(toggles, part(toggles)).findViewById<SwitchCompat>(R.id.switchState).performClick()
        quickActions.findViewById<Button>(R.id.btnSubmit).performClick()
    }

    /** Opens the action labelled [label] and submits it for [zone] alone. */
    private fun switchZone(quickActions: Activity, label: String, zone: String) =
        submit(quickActions, { rowWith(it, label) }, { rowWith(it, zone) })

    /** Sends and cancels each of the [count] quick modes the dashboard's facility offers. */
    private fun sendAndCancelEachQuickMode(dashboard: Activity, serial: String, count: Int) {
        val systemControl = "facilities/$serial/systemcontrol"
        val first = openQuickActions(dashboard)
        waitFor { rows(first)?.adapter?.itemCount == count }
        for (position in 0 until count) {
            val before = backend.get(systemControl)
            submit(openQuickActions(dashboard), { position }, { 0 })
            waitFor { backend.get(systemControl) != before && icon(dashboard) != R.drawable.btn_quick_action }

            val active = backend.get(systemControl)
            submit(openQuickActions(dashboard), { position }, { 0 })
            waitFor { backend.get(systemControl) != active && icon(dashboard) == R.drawable.btn_quick_action }
        }
    }

    @Test
    fun eachQuickModeIsSentShownAsActiveAndCancelledForAMultiMaticAndASensoFacility() {
        // without rooms, a MultiMatic facility offers party and one day at home as well
        backend.put("facilities/STANDIN00000000000000000001/rbr/v1/rooms", JsonArray())
        // a zone of each cooling: cooling for some days is offered as well
        backend.put("facilities/STANDIN00000000000000000001/systemcontrol/v1/zones/Control_ZO2/configuration/active_function", JsonPrimitive("COOLING"))
        backend.put("facilities/STANDIN00000000000000000002/systemcontrol/tli/v1/zones/2/configuration/active_function", JsonPrimitive("COOLING"))
        // the controllers' clocks (the seed's are in 2024) an hour ahead of the phone's: an away mode sent from now is running
        val clock = JsonPrimitive(LocalDateTime.now().plusHours(1).withNano(0).toString())
        backend.put("facilities/STANDIN00000000000000000001/systemcontrol/v1/status/datetime", clock)
        backend.put("facilities/STANDIN00000000000000000002/systemcontrol/tli/v1/status/datetime", clock)
        logIn()
        val dashboard = launch()
        selectFacility(dashboard, "Home")
        waitFor { tiles(dashboard).contains("Ground floor") }
        // holiday, hot-water boost, ventilation boost, one day away, one day at home, party, cooling, system off
        sendAndCancelEachQuickMode(dashboard, "STANDIN00000000000000000001", 8)

        selectFacility(dashboard, "Holiday house")
        waitFor { tiles(dashboard).contains("Living area") }
        // away, hot-water boost, ventilation boost, cooling, system off
        sendAndCancelEachQuickMode(dashboard, "STANDIN00000000000000000002", 5)
    }

    @Test
    fun aQuickModeSetForOneZoneEndsOnThatZone() {
        logIn()
        val dashboard = launch()
        selectFacility(dashboard, "Home")
        waitFor { tiles(dashboard).contains("First floor") }
        val zoneMode = "$home/systemcontrol/v1/zones/Control_ZO2/configuration/quickmode"
        val oneDayAway = app.getString(R.string.ti_quickAction_view_qm_one_day_away_label)

        switchZone(openQuickActions(dashboard), oneDayAway, "First floor")
        waitFor { backend.get(zoneMode) != null }

        switchZone(openQuickActions(dashboard), oneDayAway, "First floor")
        waitFor { backend.get(zoneMode) == null }
        waitFor { icon(dashboard) == R.drawable.btn_quick_action }

        // a Senso away for one zone shows as active after the app reloaded the zone, and ends there
        selectFacility(dashboard, "Holiday house")
        waitFor { tiles(dashboard).contains("Living area") }
        val away = app.getString(R.string.ti_quickAction_view_qm_away_label)
        val holiday = "facilities/STANDIN00000000000000000002"
        val zoneAway = "$holiday/systemcontrol/tli/v1/zones/1/configuration/current_quickmode"
        val storedAway = { runBlocking(Dispatchers.IO) { DefaultRepository.facilityModuleDao.getFacilityModule(FacilityModuleType.SENSO_HEATING_ZONE, "1")?.awayMode } }
        switchZone(openQuickActions(dashboard), away, "Living area")
        waitFor { backend.get(zoneAway)?.asString == "AWAY" && icon(dashboard) != R.drawable.btn_quick_action }
        // the list shows the zone's away once the app reloaded the zone: the state stored right after the write has no dates
        waitFor { storedAway() != null }
        switchZone(openQuickActions(dashboard), away, "Living area")
        waitFor { backend.get(zoneAway) == null && icon(dashboard) == R.drawable.btn_quick_action }
        // the ended away comes back with the API's dates: read, it is no longer running, and a later change of the zone shows
        waitFor { storedAway()?.isValidFor(null) != true }
        backend.put("$holiday/systemcontrol/tli/v1/zones/1/configuration/name", JsonPrimitive("Lounge"))
        backend.put("$holiday/events/v1", backend.get("$holiday/events/v1")!!.asJsonArray.apply { add(JsonObject().apply { addProperty("resourceLink", "/$holiday/systemcontrol/tli/v1/zones/1") }) })
        waitFor { tiles(dashboard).contains("Lounge") }
    }
}

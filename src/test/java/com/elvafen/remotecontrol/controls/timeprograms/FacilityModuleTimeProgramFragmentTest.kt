package com.elvafen.remotecontrol.controls.timeprograms

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.LauncherTest
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/**
 * A module's time program, from its detail: a period is added (start, end, setpoint), one changed,
 * one deleted, Monday copied to Tuesday and Wednesday, and the week saved to the stand-in; for a
 * zone, a room and hot water.
 */
@RunWith(RobolectricTestRunner::class)
class FacilityModuleTimeProgramFragmentTest : LauncherTest() {

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View?>(id)?.isShown == true

    private fun openTile(activity: Activity, name: String) {
        lateinit var tile: View
        waitFor {
            val tiles = activity.findViewById<RecyclerView?>(R.id.recyclerViewFacilityModules)
            (0 until (tiles?.childCount ?: 0)).map { tiles!!.getChildAt(it) }
                .firstOrNull { texts(it).contains(name) }?.also { tile = it } != null
        }
        tile.performClick()
    }

    /** Opens the tile named [name] and, from its detail, its week's time program. */
    private fun openTimeProgram(activity: Activity, name: String) {
        openTile(activity, name)
        waitFor { shown(activity, R.id.timeline) }
        activity.findViewById<View>(R.id.timeline).performClick()
        waitFor { shown(activity, R.id.layoutWeek) }
    }

    private fun day(activity: Activity, id: Int) = activity.findViewById<TimePeriodsDayView>(id)

    /** Monday's periods, the day opened. */
    private fun periods(activity: Activity): RecyclerView {
        val monday = day(activity, R.id.dayMonday)
        if (!monday.viewBinding.rvTimePeriods.isShown) monday.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return monday.viewBinding.rvTimePeriods
    }

    private fun press(button: View) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** Goes through the period editors the program type has: start and end each dragged 20 minutes later, the setpoint a step up. */
    private fun editPeriod(activity: Activity) {
        dragTimes(activity)
        if (shown(activity, R.id.btnSave)) {
            press(activity.findViewById(R.id.btnPlus))
            activity.findViewById<View>(R.id.btnSave).performClick()
        }
        waitFor { shown(activity, R.id.layoutWeek) }
    }

    /** Drags each time editor the period opens 20 minutes later and confirms it. */
    private fun dragTimes(activity: Activity) {
        waitFor { shown(activity, R.id.timeRecyclerView) || shown(activity, R.id.btnSave) }
        while (shown(activity, R.id.timeRecyclerView)) {
            activity.findViewById<RecyclerView>(R.id.timeRecyclerView).scrollBy(8, 0)
            shadowOf(Looper.getMainLooper()).idle()
            activity.findViewById<ViewGroup>(R.id.footer).findViewById<View>(R.id.confirmButton).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun clickPeriod(activity: Activity, position: Int) {
        periods(activity).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun editedWeekReachesTheStandInForAZoneARoomAndHotWater() {
        logIn()
        val activity = launch()
        selectFacility(activity, "Home")
        for ((name, program) in listOf(
            "Ground floor" to "systemcontrol/v1/zones/Control_ZO1/heating/timeprogram",
            "Living room" to "rbr/v1/rooms/0/timeprogram",
            "Hot water" to "systemcontrol/v1/dhw/Control_DHW/hotwater/timeprogram"
        )) {
            val before = backend.get("$home/$program")
            openTimeProgram(activity, name)
            // the zone's second setpoint is its night setpoint
            if (name == "Ground floor") assertTrue(texts(activity.findViewById(R.id.setbackSetpointView)).contains(app.getString(R.string.ti_zoneEdit_view_night_label)))
            val shownBefore = texts(periods(activity))

            // add a period, change the first, delete the second (the editor's cancel drops the period it opened)
            clickPeriod(activity, periods(activity).adapter!!.itemCount - 1)
            editPeriod(activity)
            clickPeriod(activity, 0)
            editPeriod(activity)
            clickPeriod(activity, 1)
            waitFor { shown(activity, R.id.cancelButton) }
            activity.findViewById<View>(R.id.cancelButton).performClick()
            waitFor { shown(activity, R.id.layoutWeek) }
            val monday = texts(periods(activity))
            assertNotEquals(shownBefore, monday)

            // copy Monday to Tuesday and Wednesday in the action mode, then save
            day(activity, R.id.dayMonday).viewBinding.btnCopy.performClick()
            day(activity, R.id.dayTuesday).viewBinding.btnPaste.performClick()
            day(activity, R.id.dayWednesday).viewBinding.btnPaste.performClick()
            activity.findViewById<View>(R.id.action_apply_copy).performClick()
            shadowOf(activity).clickMenuItem(R.id.action_nav_bar_button)

            waitFor { backend.get("$home/$program") != before }
            val saved = backend.get("$home/$program").asJsonObject
            assertNotEquals(before.asJsonObject.get("monday"), saved.get("monday"))
            assertEquals(saved.get("monday"), saved.get("tuesday"))
            assertEquals(saved.get("monday"), saved.get("wednesday"))
            assertEquals(before.asJsonObject.get("thursday"), saved.get("thursday"))
            waitFor { shown(activity, R.id.timeline) }
            activity.onBackPressed()
            waitFor { shown(activity, R.id.recyclerViewFacilityModules) }
        }
    }

    @Test
    fun aPeriodThatCannotBeMergedIsRefusedWithAMessage() {
        // a full Monday of twelve periods: the one at 06:00, moved into the long one after it, would split that into a thirteenth
        fun period(start: Int, end: Int, setpoint: Float) = JsonObject().apply {
            addProperty("start_time", String.format(Locale.ROOT, "%02d:%02d", start / 60, start % 60))
            addProperty("end_time", String.format(Locale.ROOT, "%02d:%02d", end / 60, end % 60))
            addProperty("setpoint", setpoint)
        }
        val monday = JsonArray()
        monday.add(period(360, 370, 20f))
        monday.add(period(370, 1200, 21f))
        (0 until 10).forEach { monday.add(period(1210 + it * 20, 1220 + it * 20, 18f)) }
        backend.put("facilities/STANDIN00000000000000000002/systemcontrol/tli/v1/zones/1/heating/timeprogram/monday", monday)
        logIn()
        val activity = launch()
        selectFacility(activity, "Holiday house")
        openTimeProgram(activity, "Living area")
        waitFor { periods(activity).adapter!!.itemCount == 12 }

        clickPeriod(activity, 0)
        dragTimes(activity)
        press(activity.findViewById(R.id.btnPlus))
        activity.findViewById<View>(R.id.btnSave).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // refused with a message: the editor stays
        assertEquals("could not merge time periods", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(activity, R.id.btnSave))
    }
}

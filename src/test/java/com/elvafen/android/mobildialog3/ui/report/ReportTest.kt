/*
 * These tests open the report tab after login and check that it shows live values from the
 * backend. A changed backend value must reach the screen through the tab's periodic polling.
 * Tapping a device row opens the detail chart, whose values are read from the bar chart's first
 * data set while the range, the date and the screen orientation change. Polling is stopped after
 * each test because the activity remains open.
 */
package com.elvafen.android.mobildialog3.ui.report

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.api.services.ReportPolling
import com.github.mikephil.charting.charts.BarChart
import com.google.gson.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The report tab (E1) and the detail chart of a device's report (E2), from the launcher against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ReportTest : LauncherTest() {

    /** The screen stays open after a test; its polling must not reach into the next one. */
    @After
    fun stopReportPolling() = ReportPolling.stop()

    private fun openReportTab(): Activity {
        logIn()
        val activity = launch()
        val reportTab = activity.findViewById<View>(R.id.imgTabReport)!!
        waitFor { reportTab.isShown }
        reportTab.performClick()
        return activity
    }

    /** The report polling asks every 3 s of real time, longer than one waitFor may last. */
    private fun waitForPolling(condition: () -> Boolean) {
        // Gives the condition up to three waitFor periods to cover a 3 s poll. runCatching
        // swallows the first two failures, and only the third one throws.
        repeat(2) { if (runCatching { waitFor(condition) }.isSuccess) return }
        waitFor(condition)
    }

    /**
     * Depth-first search in child order for a TextView whose text equals the given text exactly.
     * It returns the first match, or null if there is none.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Returns the y values of the first data set in entry order, or null while the chart has no
     * data.
     */
    private fun chartValues(chart: BarChart): List<Float>? =
        chart.data?.getDataSetByIndex(0)?.let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } }

    @Test
    fun reportTabListsLiveDataEmfDevicesAndPvValuesRefreshesAndItsStatusOpensTheMessages() {
        val activity = openReportTab()
        val screen = activity.window.decorView
        val heating = app.getString(R.string.ti_report_view_consumed_electrical_power_label) + "\n" +
            app.getString(R.string.ti_report_view_central_heating_label)
        waitFor {
            texts(screen).containsAll(
                listOf("System", "Water pressure", "1.6 bar", "Heat pump", heating, "1234.5",
                    app.getString(R.string.ti_report_view_pvCurrentGeneration_label), "2.4 W", "6.0 W", "4.2 %")
            )
        }

        // The new pressure reaches the screen only through the next poll, hence waitForPolling.
        backend.put("$home/livereport/v1/devices/Control_SYS/reports/WaterPressureSensor/value", JsonPrimitive(1.8))
        waitForPolling { texts(screen).contains("1.8 bar") }

        val status = app.getString(R.string.ti_report_view_statusNotOk_text)
        waitFor { texts(screen).contains(status) }
        findText(screen, status)!!.performClick()
        // The tap starts a deep link through the application, so the intent is read from the
        // application's shadow. Its id list must include the diagnosis destination.
        val deepLink = shadowOf(app).nextStartedActivity
        assertTrue(deepLink.getIntArrayExtra(NavController.KEY_DEEP_LINK_IDS)!!.contains(R.id.diagnosisFragment))
    }

    @Test
    fun deviceRowOpensTheChartOfTheChosenRangeAndDate() {
        val activity = openReportTab()
        val heating = app.getString(R.string.ti_report_view_consumed_electrical_power_label) + "\n" +
            app.getString(R.string.ti_report_view_central_heating_label)
        waitFor { findText(activity.window.decorView, heating) != null }
        (findText(activity.window.decorView, heating)!!.parent as View).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ReportDetailActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(ReportDetailActivity::class.java, intent).setup()
        val detail = controller.get()
        val chart = detail.findViewById<BarChart>(R.id.barChart)!!
        // the report's last day, 2024-04-30, by the hour (Wh shown as kWh)
        waitFor { chartValues(chart) == listOf(1.5f, 2.0f, 2.5f) }

        shadowOf(detail).clickMenuItem(R.id.menuItemMonthly)
        // Switching to the monthly range reloads the chart with four values.
        waitFor { chartValues(chart) == listOf(12f, 10.5f, 9.5f, 10f) }

        detail.findViewById<View>(R.id.timeCurrentButton)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        picker.findViewById<NumberPicker>(R.id.numberPickerRight)!!.value = 3
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the picker's right wheel is set to 3 and confirmed, the chart shows two values.
        waitFor { chartValues(chart) == listOf(15f, 14f) }

        // turned while the picker shows: the picker closes, and the button opens a new one
        detail.findViewById<View>(R.id.timeCurrentButton)!!.performClick()
        // A new dialog must be showing, so the wait cannot pass on the old picker.
        waitFor { ShadowDialog.getLatestDialog()?.let { it != picker && it.isShowing } == true }
        val turned = controller.recreate().get()
        turned.findViewById<View>(R.id.timeCurrentButton)!!.performClick()
        // After recreate, the button must open exactly one dialog. A single fragment shows that
        // the picker open before recreate did not come back alongside the new one.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && turned.supportFragmentManager.fragments.size == 1 }
    }
}

package com.elvafen.android.mobildialog3.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.FrameLayout
import android.widget.ListView
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.database.await
import com.elvafen.remotecontrol.database.io
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The home-screen widget, as the launcher's widget host shows it: logged out it offers the login;
 * with a session it shows the selected system, its outside temperature, the last update and the
 * rooms and zones, refreshes from the backend, and a row opens the app on its module.
 */
@RunWith(RobolectricTestRunner::class)
class AppWidgetHemProviderTest : LauncherTest() {

    private val serial = "STANDIN00000000000000000001"

    /** The texts of the visible views: a widget's views are not in a window of the app. */
    private fun widgetTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { widgetTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun View.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun widgetShowsTheSelectedSystemRefreshesAndOpensTheAppOnARow() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(AppWidgetHemProvider::class.java, R.layout.appwidget_hem)
        val widget = { widgets.getViewFor(id) }
        waitFor { widget().visible(R.id.btn_login) }

        logIn()
        launch()
        waitFor { io { BaseApplication.repository.facilityModuleDao.getAllFacilityModules().isNotEmpty() } }
        val updateWidget = Intent(app, AppWidgetHemProvider::class.java).setAction("onUpdateSingleWidget")
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        app.sendBroadcast(updateWidget)
        waitFor { widget().visible(R.id.txv_facility_name) }
        backend.put("facilities/$serial/systemcontrol/v1/status/outside_temperature", JsonPrimitive(3.5))

        // refresh fetches the system's data; the next update of the widget shows it
        widget().findViewById<View>(R.id.img_refresh).performClick()
        waitFor { io { BaseApplication.repository.getSelectedFacility()?.systemControlStatus?.outsideTemperature } == 3.5f }
        waitFor { !widget().visible(R.id.indeterminateBar) }
        app.sendBroadcast(updateWidget)
        waitFor { widgetTexts(widget()).contains("3.5 °C") }
        val shown = widgetTexts(widget())
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.ti_widget_view_facility_label) + ": Home"))
        assertTrue(shown.toString(), shown.any { it.matches(Regex(app.getString(R.string.ti_widget_view_lastUpdate_label) + ": \\d\\d:\\d\\d")) })
        assertTrue(!widget().visible(R.id.btn_login))

        // the list's rows: the rooms and zones
        val rows = WidgetFacilityRemoteViewsFactory(app, Intent()).apply { onDataSetChanged() }
        val row = (0 until rows.count).map { rows.getViewAt(it).apply(app, FrameLayout(app)) }
            .first { widgetTexts(it).contains("Living room") }
        // a tap on a row fills its module into the list's intent template and opens the app
        val fillIn = row.getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android")) as Intent
        val template = widget().findViewById<ListView>(R.id.listview_facilities).tag as PendingIntent
        template.send(app, 0, fillIn)
        val started = generateSequence { shadowOf(app).nextStartedActivity }.last()
        Robolectric.buildActivity(MainNavigationActivity::class.java, started).setup()
        BaseApplication.repository.facilityModuleDao.getFacilityModuleLiveData().await { it?.name == "Living room" }
    }
}

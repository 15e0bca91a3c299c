package com.elvafen.android.mobildialog3.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RemoteViews
import androidx.navigation.findNavController
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.LauncherTest
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.database.await
import com.elvafen.remotecontrol.database.io
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The home-screen widget, as the launcher's widget host shows it: logged out it offers the login;
 * with a session it shows the selected system, its outside temperature, the last update and the
 * rooms and zones, refreshes from the backend, and a row opens the app on its module.
 */
@RunWith(RobolectricTestRunner::class)
class AppWidgetHemProviderTest : LauncherTest() {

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
        // a new install: nothing an earlier test stored
        io { AppDatabase.clearAllTables() }
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(AppWidgetHemProvider::class.java, R.layout.appwidget_hem)
        val widget = { widgets.getViewFor(id) }
        waitFor { widget().visible(R.id.btn_login) }
        widget().findViewById<View>(R.id.btn_login).performClick()
        assertEquals(MainNavigationActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        logIn()
        launch()
        waitFor { io { BaseApplication.repository.facilityModuleDao.getAllFacilityModules().isNotEmpty() } }
        val updateWidget = Intent(app, AppWidgetHemProvider::class.java).setAction("onUpdateSingleWidget")
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        app.sendBroadcast(updateWidget)
        waitFor { widget().visible(R.id.txv_facility_name) }
        backend.put("$home/systemcontrol/v1/status/outside_temperature", JsonPrimitive(3.5))

        // refresh fetches the system's data; the next update of the widget shows it. The refresh's answers are
        // stored side by side, each saving the whole system, so one may put back the old temperature (as in the
        // app; the next refresh brings it): refresh, as a user would, until the update shows it
        waitFor {
            if (!widget().visible(R.id.indeterminateBar)) {
                app.sendBroadcast(updateWidget)
                widget().findViewById<View>(R.id.txv_last_update).performClick()
            }
            widgetTexts(widget()).contains("3.5 °C")
        }
        val shown = widgetTexts(widget())
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.ti_widget_view_facility_label) + ": Home"))
        // the last update is the oldest sync time of a module: "--" while the stand-in reports none for a module
        assertTrue(shown.toString(), shown.any { it.matches(Regex(app.getString(R.string.ti_widget_view_lastUpdate_label) + ": (\\d\\d:\\d\\d|--)")) })
        assertTrue(!widget().visible(R.id.btn_login))

        // a tap on the widget opens the app's diagnosis
        widget().findViewById<View>(R.id.layout_appwidget_hem).performClick()
        val diagnosis = start(MainNavigationActivity::class.java, shadowOf(app).nextStartedActivity)
        waitFor { diagnosis.findNavController(R.id.navigation_main).currentDestination?.id == R.id.diagnosisFragment }

        // the list's rows: the rooms and zones, from the factory the list's service hands the host, each marked a
        // collection item as the host's adapter does (the widget host itself is not run here)
        val rows = WidgetFacilityRemoteViewsFactory(app, Intent()).apply { onDataSetChanged() }
        val collectionItem = RemoteViews::class.java.getField("FLAG_WIDGET_IS_COLLECTION_CHILD").getInt(null)
        val list = widget().findViewById<ListView>(R.id.listview_facilities)
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.count
            override fun getItem(position: Int) = null
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) = rows.getViewAt(position)
                .apply { RemoteViews::class.java.getMethod("addFlags", Int::class.java).invoke(this, collectionItem) }
                .apply(app, parent)
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // a tap on a row fills its module into the list's intent template and opens the app
        val position = (0 until list.childCount).first { widgetTexts(list.getChildAt(it)).contains("Living room") }
        list.performItemClick(list.getChildAt(position), position, position.toLong())
        val started = generateSequence { shadowOf(app).nextStartedActivity }.last()
        start(MainNavigationActivity::class.java, started)
        BaseApplication.repository.facilityModuleDao.getFacilityModuleLiveData().await { it?.name == "Living room" }
    }
}

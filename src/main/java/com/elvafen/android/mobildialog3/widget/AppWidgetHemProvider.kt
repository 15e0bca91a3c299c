/*
 * Drives a home-screen widget that shows the selected facility, its outside temperature, a
 * last-update time and a facility list. onUpdate reads facility modules and the selected facility
 * from the repository on an IO coroutine. It then switches to the main thread and either shows a
 * logged-out layout or fills the header, wires the click intents, binds the list to
 * WidgetFacilityRemoteViewsService and pushes the views for each widget id. onReceive adds two
 * custom broadcasts: one rebuilds a single widget, and one swaps the refresh icon for a progress
 * bar while facility data is polled.
 */
package com.elvafen.android.mobildialog3.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.navigation.NavDeepLinkBuilder

import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.api.polling.PollingBackgroundManager
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.MainNavigationActivity
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.DayUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementation of App Widget functionality.
 * The facility list is filled by [WidgetFacilityRemoteViewsService].
 */
class AppWidgetHemProvider : AppWidgetProvider() {

    companion object

    /**
     * Every RemoteViews built in onReceive and onUpdate inflates this layout, so the view ids used
     * below must exist in it.
     */
    private val layoutId = R.layout.appwidget_hem

    /**
     * Builds a broadcast back to this provider so that onReceive gets both the action and the
     * widget id. The widget id doubles as the request code because PendingIntent matching ignores
     * extras. Without it, every widget would share one PendingIntent, and FLAG_UPDATE_CURRENT
     * would overwrite its id extra.
     */
    private fun createActionBroadcast(context: Context, action: String, appWidgetId: Int): PendingIntent {
        val intent = Intent(context, AppWidgetHemProvider::class.java)
        intent.action = action
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        return PendingIntent.getBroadcast(
            context, appWidgetId, intent,
            getPendingIntentFlags()
        )
    }

    /**
     * On API 23 and above this returns FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT; below API 23 it
     * returns FLAG_UPDATE_CURRENT alone.
     */
    private fun getPendingIntentFlags(): Int {
        var pendingIntentImmutable = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentImmutable = PendingIntent.FLAG_IMMUTABLE
        }
        return pendingIntentImmutable or PendingIntent.FLAG_UPDATE_CURRENT
    }

    private fun setRefreshClickIntents(context: Context, appWidgetId: Int, views: RemoteViews) {
        /**
         * Send the broadcast from this case with the action onRefreshClicked and the appWidgetId -> extra field
         */
        views.setOnClickPendingIntent(
            R.id.img_refresh,
            createActionBroadcast(context, "onRefreshClicked", appWidgetId)
        )
        // The last-update text sends the same broadcast as the refresh icon, so tapping either one
        // starts the same refresh.
        views.setOnClickPendingIntent(
            R.id.txv_last_update,
            createActionBroadcast(context, "onRefreshClicked", appWidgetId)
        )
    }

    /**
     * onUpdate applies this to the whole widget layout, so a tap outside the other clickable views
     * opens diagnosisFragment through the main_navigation graph.
     */
    private fun setDiagnosisClickIntent(context: Context, views: RemoteViews, viewId: Int) {
        views.setOnClickPendingIntent(
            viewId,
            NavDeepLinkBuilder(context)
                .setGraph(R.navigation.main_navigation)
                .setDestination(R.id.diagnosisFragment)
                .createPendingIntent()
        )
    }

    //After single facilities or groups are clicked
    private fun setFacilityListTemplate(context: Context, views: RemoteViews, facility: Facility?) {
        // A null isUpdating counts as not updating. A null facility forwards, an offline or
        // updating facility does not, and an online idle facility does.
        val forwardNeeded = (facility == null || facility.isUpdating != true) &&
                (facility == null || !facility.isOffline)
        val intent = Intent(context, MainNavigationActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Only the bottom activity of the stack carries keep_cached_data.
        intent.putExtra("keep_cached_data", true)
        // With getActivities, a fill-in intent from a list item merges into the last intent of the
        // array. When forwarding, that last intent is the second MainNavigationActivity. Otherwise
        // it is the single intent that carries keep_cached_data.
        val navigationItemIntent = if (forwardNeeded)  arrayOf(intent, Intent(
            context,
            MainNavigationActivity::class.java
        ),) else  arrayOf(intent)

        // The template must stay mutable so that the list item's fill-in intent can merge into it.
        val templateFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        views.setPendingIntentTemplate(
            R.id.listview_facilities,
            PendingIntent.getActivities(
                context, 0,
               navigationItemIntent,templateFlags
            )
        )
    }

    /**
     * Builds the logged-out look. The work is launched on a Main coroutine, so the widgets update
     * after this method returns. One updateAppWidget call then covers every id passed in.
     */
    private fun setUnauthenticatedState(views: RemoteViews, context: Context,  appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val defaultState: CoroutineScope = CoroutineScope(Dispatchers.Main)
        defaultState.launch {
            views.setViewVisibility(R.id.txv_last_update, View.GONE)
            views.setViewVisibility(R.id.txv_logged_out, View.VISIBLE)
            views.setViewVisibility(R.id.btn_login, View.VISIBLE)
            views.setViewVisibility(R.id.txv_app_name, View.VISIBLE)
            views.setViewVisibility(R.id.listview_facilities, View.GONE)
            views.setViewVisibility(R.id.txv_facility_name, View.GONE)
            // With no data, the temperature shows "--" followed by the Celsius label.
            views.setTextViewText(
                R.id.txv_outside_temperature, "--" + context.resources.getString(
                    R.string.ti_dashboard_view_celsius_label
                )
            )
            // The login button opens MainNavigationActivity in a fresh task.
            val intent = Intent(context, MainNavigationActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val pendingIntent =
                PendingIntent.getActivities(context, 0, arrayOf(intent), getPendingIntentFlags())
            views.setOnClickPendingIntent(R.id.btn_login, pendingIntent)
            appWidgetManager.updateAppWidget(appWidgetIds, views)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class dispatches the standard widget broadcasts, such as routing
        // APPWIDGET_UPDATE to onUpdate. The custom actions below are handled in addition to that.
        super.onReceive(context, intent)
        val views = RemoteViews(
            context.packageName,
            layoutId
        )

        // A missing extra yields AppWidgetManager.INVALID_APPWIDGET_ID.
        val appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )
        // Any other action does nothing beyond the base class handling.
        when (intent.action) {
            "onUpdateSingleWidget" -> {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                // Reruns the full update for only the id taken from the extra.
                onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
            }
            "onRefreshClicked" -> {
                // A partial update changes only these two views and keeps the rest of the widget
                // as it was.
                views.setViewVisibility(R.id.img_refresh, View.GONE)
                views.setViewVisibility(R.id.indeterminateBar, View.VISIBLE)

                val appWidgetManager = AppWidgetManager.getInstance(context)
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)

                // The callback captures the same views and widget id, so restoring the icon leaves
                // other views untouched.
                PollingBackgroundManager.updateFacilityData {
                    views.setViewVisibility(R.id.indeterminateBar, View.GONE)
                    views.setViewVisibility(R.id.img_refresh, View.VISIBLE)
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
                }
            }
        }

    }

    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {

        val views = RemoteViews(
            context.packageName,
            layoutId
        )

        // The refresh indicator is reset here because a full update replaces the whole layout,
        // including any progress bar still shown.
        views.setViewVisibility(R.id.indeterminateBar, View.GONE)
        views.setViewVisibility(R.id.img_refresh, View.VISIBLE)
        views.setTextViewText(R.id.txv_app_name, StringResources.getStringForTi(R.string.app_name))

        // Important: update data in background
        PollingBackgroundManager.updateFacilityData()
        // The background update just above is started without waiting for it, so this read may run
        // before any new data is stored.
        val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
        ioScope.launch {
            val facilityModuleEntities: List<FacilityModule> =
                BaseApplication.repository.facilityModuleDao.getAllFacilityModules()
            val selectedFacility: Facility? = BaseApplication.repository.getSelectedFacility()
            withContext(Dispatchers.Main) {

                // No stored modules is treated as being logged out.
                if (facilityModuleEntities.isEmpty()) {
                    setUnauthenticatedState(views, context,  appWidgetManager, appWidgetIds)
                } else {
                    for (appWidgetId in appWidgetIds) {
                        val updatedModules = facilityModuleEntities.filter { it.lastDataUpdate != null }
                        // Shows the oldest lastDataUpdate among modules that have one. For
                        // example, modules updated at 10:00 and 10:05 display 10:00. When no
                        // module has a time, the text is "--".
                        val lastUpdate = context.resources.getString(R.string.ti_widget_view_lastUpdate_label) + ": " +
                                (facilityModuleEntities
                                    .filter { it.lastDataUpdate != null }
                                    .minByOrNull { it.lastDataUpdate!! }
                                    ?.lastDataUpdate
                                    ?.format(DayUtils.timeFormatter)
                                    ?: "--")

                        views.setTextViewText(R.id.txv_last_update, lastUpdate)
                        // Without a selected facility, the name and temperature views keep
                        // whatever the layout or an earlier update put there.
                        selectedFacility?.let { hem ->

                            var facilityName = StringResources.getStringForTi(R.string.ti_widget_view_facility_label) + ": " + hem.name
                            // An offline facility gets its state appended in parentheses after the
                            // name.
                            if (hem.isOffline) {
                                facilityName += " (" + StringResources.getStringForTi(R.string.ti_widget_facility_offline_state) + ")"
                            }
                            setDiagnosisClickIntent(context, views, R.id.layout_appwidget_hem)

                            views.setTextViewText(R.id.txv_facility_name, facilityName)
                            // Any null along the chain yields "--". Otherwise the value is printed
                            // as a Float, so an outside temperature of 7 shows as "7.0 °C".
                            val temp: String = hem.systemControlStatus?.outsideTemperature?.toFloat()?.toString()?.plus(" \u00b0C") ?: "--"
                            views.setTextViewText(R.id.txv_outside_temperature, temp)
                        }
                        views.setViewVisibility(R.id.txv_last_update, View.VISIBLE)
                        views.setViewVisibility(R.id.txv_logged_out, View.GONE)
                        views.setViewVisibility(R.id.btn_login, View.GONE)
                        views.setViewVisibility(R.id.listview_facilities, View.VISIBLE)
                        views.setViewVisibility(R.id.txv_facility_name, View.VISIBLE)
                        views.setViewVisibility(R.id.txv_app_name, View.VISIBLE)
                        setRefreshClickIntents(context, appWidgetId, views)
                        val intent = Intent(context, WidgetFacilityRemoteViewsService::class.java)
                        // Intent matching ignores extras, so the data URI carries the widget id to
                        // give each widget its own list adapter binding. Without it, widgets could
                        // share one list.
                        intent.data = Uri.parse("widgetInformation://appWidgetId?id=${appWidgetId}")
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        views.setRemoteAdapter(
                            R.id.listview_facilities,
                            intent
                        )
                        // Sets the template from the selected facility, so whether a list tap
                        // forwards depends on that facility's state.
                        setFacilityListTemplate(context, views, selectedFacility)

                        // The full layout is pushed first; the notify call that follows makes the
                        // remote views service reload the list rows.
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                        //notify data has changed, so that an update for the view is executed
                        appWidgetManager.notifyAppWidgetViewDataChanged(
                            appWidgetId,
                            R.id.listview_facilities
                        )
                    }
                }
            }
        }
    }
}

/*
 * Supplies the rows of a home-screen collection widget that lists facility modules.
 * onDataSetChanged loads modules from the repository, keeps the visible ones whose type is
 * allowed, and replaces facilityModules. getCount and getViewAt then read only that list. Each row
 * shows an icon, the name, an optional mode and the measured temperature. Each row also carries a
 * fill-in intent with the module id and type name for its click.
 */
package com.elvafen.android.mobildialog3.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.utils.IconColor
import com.elvafen.remotecontrol.utils.IconMapper
import com.elvafen.remotecontrol.utils.IconSize
import kotlinx.coroutines.runBlocking

class WidgetFacilityRemoteViewsFactory(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {
	/**
	 * Starts empty, so getCount returns 0 until onDataSetChanged has run; the list is replaced
	 * whole, not changed in place.
	 */
	private var facilityModules: List<FacilityModule> = ArrayList()

	init {
		intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
	}

	/**
	 * Only these five types pass the filter; a module of any other type never appears in the
	 * widget.
	 */
	private val allowedTypes: List<FacilityModuleType> = listOf(FacilityModuleType.ROOM, FacilityModuleType.SENSO_HEATING_ZONE, FacilityModuleType.SENSO_COOLING_ZONE, FacilityModuleType.MULTIMATIC_HEATING_ZONE, FacilityModuleType.MULTIMATIC_COOLING_ZONE)

	override fun onCreate() {}

	override fun onDestroy() {}

	override fun getCount() = facilityModules.size

	override fun getViewAt(position: Int): RemoteViews {
		val rv = RemoteViews(context.packageName, R.layout.appwidget_element_row)
		// prepare data for fill-in-intent
		val fillInIntent = Bundle()

		// position indexes the filtered list, so it must stay below getCount.
		val facilityModule = facilityModules[position]
		// A module without an iconId falls back to the CUSTOM icon.
		rv.setImageViewResource(R.id.img_room_icon, IconMapper.getResourceId((facilityModule.iconId
			?: IconId.CUSTOM), IconSize.SMALL, IconColor.NORMAL))
		rv.setViewVisibility(R.id.img_room_icon, View.VISIBLE)
		rv.setTextViewText(R.id.txv_name, facilityModule.name)

		// When operationMode is null, txv_mode is left as the layout defines it.
		facilityModule.operationMode?.let {
			rv.setTextViewText(R.id.txv_mode, it.translation)
		}

		// A null temperature renders as "--" followed by the Celsius label; otherwise the number's
		// toString comes first.
		rv.setTextViewText(R.id.txv_setpoint, (facilityModule.measuredTemperature?.toString()
			// no temperature available
			?: "--") + context.getString(R.string.ti_dashboard_view_celsius_label))

		// indicate the room that was selected by the user
		val bundle = Intent()
		// These extras are merged into the pending intent template on click, so the receiver can
		// tell which row was tapped.
		fillInIntent.putString("EXTRA_MODULE_ID", facilityModule.id)
		fillInIntent.putString("EXTRA_MODULE_TYPE", facilityModule.type.name)
		bundle.putExtras(fillInIntent)
		rv.setOnClickFillInIntent(R.id.widget_row_root, bundle)

		return rv
	}

	override fun getLoadingView(): RemoteViews? = null

	override fun getViewTypeCount() = 1

	override fun getItemId(position: Int) = 0L

	override fun hasStableIds() = false

	// load data from the repository synchronously, so the view doesn't show "Loading..."
	override fun onDataSetChanged() {
		val repository = BaseApplication.repository
		// The factory calls this off the main thread, so runBlocking waits for the repository
		// without freezing the UI.
		val facilityHasModules = runBlocking { repository.getFacilityModules() }
		val modules = ArrayList<FacilityModule>()
		for (facilityModule in facilityHasModules) {
			// Filter the modules
			if (!facilityModule.isHidden && allowedTypes.contains(facilityModule.type)) {
				modules.add(facilityModule)
			}
		}
		// Assigned only after filtering finishes, so the other methods never see a half-built
		// list.
		facilityModules = modules
	}
}

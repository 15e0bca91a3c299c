/*
 * Gives the widget host a new WidgetFacilityRemoteViewsFactory for each request, built from the
 * application context and the request intent.
 */
package com.elvafen.android.mobildialog3.widget

import android.content.Intent
import android.widget.RemoteViewsService

class WidgetFacilityRemoteViewsService : RemoteViewsService() {
	override fun onGetViewFactory(intent: Intent): RemoteViewsService.RemoteViewsFactory = WidgetFacilityRemoteViewsFactory(applicationContext, intent)
}

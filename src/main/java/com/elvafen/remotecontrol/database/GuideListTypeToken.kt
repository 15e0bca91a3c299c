/*
 * Captures ArrayList<GuideType> as a runtime type, so Gson in stringToGuideList builds GuideType
 * elements.
 */
package com.elvafen.remotecontrol.database

import com.google.gson.reflect.TypeToken
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideType

import java.util.ArrayList

internal class GuideListTypeToken : TypeToken<ArrayList<GuideType>>()

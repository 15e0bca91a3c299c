/*
 * Captures ArrayList<HmipDevice> as a runtime type for Gson in stringToHmipDeviceList.
 */
package com.elvafen.remotecontrol.database

import com.google.gson.reflect.TypeToken
import com.elvafen.remotecontrol.model.app.HmipDevice

import java.util.ArrayList

internal class HmipDeviceListTypeToken : TypeToken<ArrayList<HmipDevice>>()

package com.elvafen.remotecontrol.utils

import org.threeten.bp.format.DateTimeFormatter

/**
 * Formats for values the screens show from the backend.
 */
object RemoteStringResources {

    /** Dates such as the ends of an away period. */
    fun getDateFormatter(): DateTimeFormatter = DateTimeUtils.shortDateFormatter
}

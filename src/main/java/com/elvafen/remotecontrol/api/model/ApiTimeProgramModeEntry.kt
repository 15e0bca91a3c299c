/*
 * One time-program entry that pairs a start time with a mode, and both may be null.
 */
package com.elvafen.remotecontrol.api.model

data class ApiTimeProgramModeEntry(
    val startTime: String?,
    val mode: String?
) : ApiTimeProgramEntry()

/*
 * Exception pairing a message with an integer reason from its companion constants.
 */
package com.elvafen.android.mobildialog3.model.control

class InvalidTimeProgramException(message: String, val reason: Int) : Exception(message) {
    companion object {
        const val REASON_UNKNOWN = 0
        const val REASON_TOO_MANY_TIME_PERIODS = 1
    }

}

/*
 * Reasons a system control write can fail, from an uninitialized API or offline facility to HTTP
 * errors, timeouts and invalid parameters.
 */
package com.elvafen.remotecontrol.enums

enum class WriteSystemControlError {
    UNKNOWN,
    API_NOT_INITIALIZED,
    FACILITY_OFFLINE,
    HTTP_EXCEPTION,
    TIMEOUT_REACHED,
    INVALID_SYSTEM_CONTROLLER_TYPE,
    INVALID_PARAMS
}

package com.elvafen.remotecontrol.api.services

/**
 * Whether a watched connection is in an error state.
 */
enum class StateErrorVariant {
    NO_ERROR, ERROR
}

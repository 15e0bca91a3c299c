package com.elvafen.remotecontrol.model.app

/**
 * This model provides information about HVAC messages.
 */
enum class HvacMessageType {
    /**
     * Error message.
     */
    ERROR,

    /**
     * Irreversible limp home message.
     */
    LIMP_HOME,

    /**
     * Maintenance message.
     */
    MAINTENANCE,

    /**
     * Message only containing status information.
     */
    STATUS,

    /**
     * Reversible limp home message.
     */
    LIMP_HOME_REVERSIBLE;
}

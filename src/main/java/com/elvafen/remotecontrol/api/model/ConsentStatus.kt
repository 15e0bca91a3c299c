package com.elvafen.remotecontrol.api.model

/**
 * Status of a facility's consent.
 */
enum class ConsentStatus {
    /**
     * Only two states exist, so a when over ConsentStatus needs two branches.
     */
    REQUESTED,
    GIVEN
}

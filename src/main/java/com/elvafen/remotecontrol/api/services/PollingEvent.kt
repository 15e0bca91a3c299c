package com.elvafen.remotecontrol.api.services

/**
 * One event of the event channel, matched to the polling rule of its resource link: the rule, and
 * the parts of the link its capture groups took (the facility serial number, for example). Two
 * events with the same rule and parts are equal, so a queue of events holds each of them once.
 */
data class PollingEvent(val type: PollingType, val values: List<String>)

/*
 * Lists three installation states: done, pending and failed.
 */
package com.elvafen.remotecontrol.model.app

enum class HmipInstallationStatus {
    DONE, PENDING, FAILED
}

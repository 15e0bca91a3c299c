/*
 * The three system controller families, matching the SYSTEMCONTROL capability constants.
 */
package com.elvafen.remotecontrol.enums

enum class SystemcontrollerType {
    MULTIMATIC, MIPRO, SENSO
}

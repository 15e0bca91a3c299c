/*
 * Icon size variants, each with its suffix; NORMAL's suffix is empty.
 */
package com.elvafen.remotecontrol.utils

enum class IconSize (val suffix: String) {
    SMALL("_small"),
    NORMAL(""),
    BIG("_big")
}

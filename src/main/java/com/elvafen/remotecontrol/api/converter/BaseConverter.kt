package com.elvafen.remotecontrol.api.converter

/**
 * Base of the system-control converters: each names the log tag it logs under.
 */
abstract class BaseConverter {
    abstract val tag: String
}

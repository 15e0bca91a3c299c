/*
 * Wraps a no-argument callback as a Unit-taking function returning its result.
 */
package com.elvafen.remotecontrol.api.services

class AddDeviceResponseHandler(val n: () -> Any?) : (Unit) -> Any? {

    override fun invoke(p: Unit): Any? {
        return n()
    }
}

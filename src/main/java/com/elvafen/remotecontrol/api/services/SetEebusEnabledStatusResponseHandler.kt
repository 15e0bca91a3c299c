/*
 * Adapts a callback that takes no arguments into a handler that takes Unit, and runs the callback
 * on every invocation.
 */
package com.elvafen.remotecontrol.api.services

internal class SetEebusEnabledStatusResponseHandler(
    private val callback: () -> Unit
): (Unit) -> Unit {
    override fun invoke(data: Unit) {
        callback()
    }
}

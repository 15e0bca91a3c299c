/*
 * Completion handler for a Unit result that only calls onDone.
 */
package com.elvafen.remotecontrol.api.services

private class HttpRestApiServiceRequestInstallRepeater2(
    private val onDone: () -> Unit
) : (Unit) -> Unit {
    override fun invoke(result: Unit) {
        onDone()
    }
}

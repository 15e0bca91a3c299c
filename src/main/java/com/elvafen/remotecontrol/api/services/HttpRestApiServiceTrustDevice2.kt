/*
 * Adapts a no-argument callback into a function that takes Unit, ignoring the argument.
 */
package com.elvafen.remotecontrol.api.services

private class HttpRestApiServiceTrustDevice2 constructor(
    private val callback: () -> Unit
) : (Unit) -> Unit {

    override fun invoke(p1: Unit) = callback()

}

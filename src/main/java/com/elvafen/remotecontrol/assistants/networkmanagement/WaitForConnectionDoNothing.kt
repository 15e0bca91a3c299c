/*
 * Shared no-op callback for requests whose failure needs no handling.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement

internal object WaitForConnectionDoNothing : () -> Unit {
    override fun invoke() {
        // do nothing
    }

}

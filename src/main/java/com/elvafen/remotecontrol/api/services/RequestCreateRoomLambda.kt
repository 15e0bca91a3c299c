/*
 * Adapts a no-argument block into a handler taking a Unit result.
 */
package com.elvafen.remotecontrol.api.services

class RequestCreateRoomLambda(private val block: () -> Any?) : (Unit) -> Any? {

    override fun invoke(result: Unit) = block.invoke()

}

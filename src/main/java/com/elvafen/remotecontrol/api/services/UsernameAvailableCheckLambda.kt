/*
 * Wraps a no-argument callback as a Unit-taking function that returns its result.
 */
package com.elvafen.remotecontrol.api.services

class UsernameAvailableCheckLambda(val n: () -> Any?) : (Unit) -> Any? {
    override fun invoke(p: Unit): Any? {
        return n()
    }
}

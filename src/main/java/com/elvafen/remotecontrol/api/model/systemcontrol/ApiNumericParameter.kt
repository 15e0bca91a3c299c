/*
 * Counts a parameter as numeric only when min, max and stepsize are all set.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol

interface ApiNumericParameter {
    val min: Float?
    val max: Float?
    val stepsize: Float?
    fun isNumericParameter(): Boolean = min != null && max != null && stepsize != null
}

/*
 * Nested parameter definition that can be checked both as a numeric range and as a selection list.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol

data class ApiInnerParameterDefinition(
    override val min: Float?,
    override val max: Float?,
    override val stepsize: Float?,
    override val values: List<String>?
) : ApiNumericParameter, ApiSelectionParameter

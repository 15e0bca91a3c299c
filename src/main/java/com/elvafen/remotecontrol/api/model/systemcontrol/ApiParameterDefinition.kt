/*
 * Parameter definition that supports numeric, selection and time-window checks; for time windows,
 * the nested definition holds the range or choices.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol

data class ApiParameterDefinition(
    override val min: Float?,
    override val max: Float?,
    override val stepsize: Float?,
    override val values: List<String>?,
    override val timewindow_type: String?,
    override val definition: ApiInnerParameterDefinition?
) : ApiNumericParameter, ApiSelectionParameter, ApiTimewindowParameter

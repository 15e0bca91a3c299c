/*
 * Classifies a parameter as a time window from its nested definition.
 */
package com.elvafen.remotecontrol.api.model.systemcontrol

interface ApiTimewindowParameter {
    val timewindow_type: String?
    val definition: ApiInnerParameterDefinition?
    fun isTimewindowParameter(): Boolean {
        if (timewindow_type != null && definition?.isNumericParameter() == true) return true
        // Selection definitions pass even without timewindow_type.
        if (definition?.isSelectionParameter() == true) return true
        return false
    }
}

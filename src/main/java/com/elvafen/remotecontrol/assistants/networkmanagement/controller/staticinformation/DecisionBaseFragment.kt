/*
 * Turns the shared StaticInformationFragment layout into a decision screen by hiding the info
 * section and showing the two-option section.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import android.view.View

abstract class DecisionBaseFragment : StaticInformationFragment() {
    override fun setupListeners() {
        viewBinding.infoContainer.visibility = View.GONE
        viewBinding.decisionContainer.visibility = View.VISIBLE
     }
}

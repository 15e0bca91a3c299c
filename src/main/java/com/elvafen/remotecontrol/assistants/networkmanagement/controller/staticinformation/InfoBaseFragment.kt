/*
 * Turns the shared layout into an information screen: it shows the info section, hides the
 * decision section and sends continue-button clicks to each subclass's onContinue.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import android.view.View

abstract class InfoBaseFragment : StaticInformationFragment() {
    override fun setupListeners() {
        viewBinding.infoContainer.visibility = View.VISIBLE
        viewBinding.decisionContainer.visibility = View.GONE
        viewBinding.continueButton.setOnClickListener { onContinue() }
    }

    abstract fun onContinue()
}

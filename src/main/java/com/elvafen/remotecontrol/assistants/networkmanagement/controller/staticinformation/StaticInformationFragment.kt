/*
 * Base for static information screens: it reads StaticInformationArgs from the navigation
 * arguments, inflates the StaticInformation layout, and lets subclasses fill in content and
 * listeners.
 */
package com.elvafen.remotecontrol.assistants.networkmanagement.controller.staticinformation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.android.mobildialog3.databinding.StaticInformationBinding

abstract class StaticInformationFragment : AssistantBaseFragment() {

    protected val navArgs: StaticInformationArgs by navArgs()

    lateinit var viewBinding: StaticInformationBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The binding must be assigned before bindContent and setupListeners run, because
        // subclasses write to it; reading this lateinit property earlier throws.
        viewBinding = StaticInformationBinding.inflate(inflater, container, false)
        bindContent()
        setupListeners()
        return viewBinding.root
    }

    abstract fun bindContent()

    abstract fun setupListeners()
}

/*
 * Shows an opening screen for an assistant with a title and a description, locks the activity to
 * portrait, and notifies an AssistantHost activity on creation. Tapping the proceed button, the
 * title or the description leads to the subclass's onProceed, and so does waiting out the fixed
 * delay. Taps go through proceedToNextStep, which cancels the pending timer first, and
 * onDestroyView also cancels it. Back-press confirmation comes from the parent class when
 * backPressEnabled is overridden.
 */
package com.elvafen.remotecontrol.assistants

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.elvafen.android.mobildialog3.databinding.FragmentStartAssistantBinding

abstract class StartAssistantBaseFragment : AssistantBaseFragment() {

    companion object {
        /** Delay until the start assistant fragment proceeds automatically. */
        const val AUTO_PROCEED_DELAY_MS: Long = 3000
    }

    private lateinit var viewBinding: FragmentStartAssistantBinding

    private val handler = Handler()
    private val autoProceedRunnable = Runnable {
        onAutoProceedTimeout()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentStartAssistantBinding.inflate(inflater, container, false)

        // Title
        viewBinding.title.text = getString(getTitleResId())
        // Description
        viewBinding.description.text = getString(getDescriptionResId())

        // Action buttons
        viewBinding.proceedButton.setOnClickListener { onPrimaryClicked(it) }
        viewBinding.title.setOnClickListener { onSecondaryClicked(it) }
        viewBinding.description.setOnClickListener { onTertiaryClicked(it) }

        // Each call to onCreateView posts a fresh timer; with no tap, onProceed runs once 3000 ms
        // later.
        handler.postDelayed(autoProceedRunnable, AUTO_PROCEED_DELAY_MS)

        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(autoProceedRunnable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? AssistantHost)?.onAssistantScreenCreated()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    @StringRes
    abstract fun getTitleResId(): Int

    @StringRes
    abstract fun getDescriptionResId(): Int

    protected abstract fun onProceed()


    private fun onPrimaryClicked(
        view: View?
    ) {
        proceedToNextStep()
    }

    private fun onSecondaryClicked(
        view: View?
    ) {
        proceedToNextStep()
    }

    private fun onTertiaryClicked(
        view: View?
    ) {
        proceedToNextStep()
    }

    /**
     * Removing the runnable before onProceed matters: without it, a tap at 1000 ms would be
     * followed by a second onProceed at 3000 ms.
     */
    private fun proceedToNextStep() {
        handler.removeCallbacks(autoProceedRunnable)
        onProceed()
    }

    private fun onAutoProceedTimeout() {
        onProceed()
    }
}

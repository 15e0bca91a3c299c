/*
 * Shows a closing screen for an assistant with an optional header and a message, then finishes
 * either when the user taps the finish button or after a fixed delay. Both paths end in the
 * subclass's onFinishRequested. A tap first cancels the pending timer so the timeout does not also
 * fire, and destroying the view cancels it too. On creation the host activity is notified if it
 * implements AssistantHost.
 */
package com.elvafen.remotecontrol.assistants

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.elvafen.android.mobildialog3.databinding.FragmentRbrDeviceInstallationSuccessBinding

abstract class EndAssistantBaseFragment : Fragment() {

    companion object {
        /** Delay until auto close the end assistant fragment. */
        const val AUTO_CLOSE_DELAY_MS: Long = 3000
    }

    private lateinit var viewBinding: FragmentRbrDeviceInstallationSuccessBinding

    private val handler = Handler()
    private val autoCloseRunnable = Runnable {
        onAutoCloseTimeout()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentRbrDeviceInstallationSuccessBinding.inflate(inflater, container, false)

        // Header (hidden if no header resource is given)
        val headerId = getHeaderResId()
        if (headerId != null) {
            viewBinding.header.text =
                getString(headerId)
        } else {
            // INVISIBLE rather than GONE keeps the header's space reserved in the layout when no
            // header resource is given.
            viewBinding.header.visibility = View.INVISIBLE
        }

        // Message
        viewBinding.message.text =
            getString(getMessageResId())

        // Action buttons
        viewBinding.finishButton.setOnClickListener { onActionClicked(it) }
        if ("multimatic" == "miLink") {
            viewBinding.brandingView.visibility = View.INVISIBLE
        }

        // The timer is posted on every view creation; with no tap, onFinishRequested runs once
        // 3000 ms later. onDestroyView removes it so it cannot fire for a destroyed view.
        handler.postDelayed(autoCloseRunnable, AUTO_CLOSE_DELAY_MS)

        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(autoCloseRunnable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? AssistantHost)?.onAssistantScreenCreated()
    }

    @StringRes
    abstract fun getHeaderResId(): Int?

    @StringRes
    abstract fun getMessageResId(): Int

    protected abstract fun onFinishRequested()


    private fun onActionClicked(
        view: View?
    ) {
        handler.removeCallbacks(autoCloseRunnable)
        onFinishRequested()
    }

    private fun onAutoCloseTimeout() {
        onFinishRequested()
    }
}

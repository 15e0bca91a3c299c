package com.elvafen.android.mobildialog3.ui.control

import androidx.fragment.app.Fragment
import com.elvafen.remotecontrol.model.app.QuickActionContainer

abstract class QuickActionFragment : Fragment() {
    /**
     * Pushes a new container into a fragment already on screen; each subclass decides whether to
     * rebind from it or ignore it.
     */
    abstract fun updateFragmentData(quickActionContainer: QuickActionContainer)

    /**
     * The host removes the outgoing fragment in the same transaction in which it looks up the
     * incoming one, so a fragment found under the incoming tag is the one being removed and is
     * not shown again.
     */
    open fun canReuse(): Boolean = false

    interface QuickActionFragmentCallbacks {
        fun onFinish()
        fun onBackPressed()
        fun setEnabled(enabled: Boolean)
        fun setBusy(isBusy: Boolean)
    }

    interface QuickActionListListener {
        fun onQuickActionSelected(quickActionContainer: QuickActionContainer)
    }

    interface QuickActionSubselectionListener : QuickActionListListener {
        fun onBackPressed()
    }
}

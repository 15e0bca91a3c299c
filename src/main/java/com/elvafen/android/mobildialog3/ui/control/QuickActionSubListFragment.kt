/*
 * Shows the states of one quick action container and lets the user pick one. The choice is
 * reported as a copy of the container that holds only that state. The container comes from the
 * fragment arguments at view creation, or later through updateFragmentData. bindContainer copies
 * its states into the list the adapter shows, and in one case moves the first state into a
 * separate selector row. Row taps reach onStateSelected and selector taps reach onSelectClicked;
 * both end in selectState, which hands the copy to the host listener.
 */
package com.elvafen.android.mobildialog3.ui.control

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.enums.systemcontrol.QuickModeValue
import com.elvafen.remotecontrol.model.app.QuickActionContainer
import com.elvafen.remotecontrol.model.app.QuickActionState
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.android.mobildialog3.databinding.QuickActionSubListBinding

class QuickActionSubListFragment : QuickActionFragment(), QuickActionSubAdapter.QuickActionSubAdapterListener {

    companion object {
        fun newInstance(container: QuickActionContainer?): QuickActionSubListFragment =
            QuickActionSubListFragment().also {
                    val args = Bundle()
                    args.putParcelable("quickActionContainer", container)
                    it.arguments = args
                }
    }

    private val tag = LogTags.getTag(this)

    private var listener: QuickActionSubselectionListener? = null
    /**
     * The adapter built in onViewCreated holds this same list, and bindContainer refills it in
     * place.
     */
    private val states = mutableListOf<QuickActionState>()
    private var adapter: QuickActionSubAdapter? = null
    private lateinit var viewBinding: QuickActionSubListBinding
    private lateinit var quickActionContainer: QuickActionContainer
    /**
     * The state moved out of the list into the selector row; it is only assigned in the selector
     * branch of bindContainer.
     */
    private var selectedState: QuickActionState? = null
    private fun onBackClicked(view: View) {
        listener?.onBackPressed()
    }

    private fun onSelectClicked(view: View) {
        val selectedState = selectedState
        // A selector state in AWAY mode is chosen as it is. Otherwise, if every list state is
        // AWAY, a new state is built from the first list state's mode and counts as synced only
        // when all list states are. For example, AWAY(synced) and AWAY(not synced) give an AWAY
        // state that is not synced. An empty list also passes all(), which gives a null mode and
        // so an inactive container.
        if (selectedState?.quickMode?.quickMode == QuickModeValue.AWAY) {
            selectedState?.let { selectState(it) }
        } else if (states.all { state -> state.quickMode?.quickMode == QuickModeValue.AWAY }) {
            selectState(
                QuickActionState(
                    null,
                    states.firstOrNull()?.quickMode,
                    states.all { it.isSynced }))
        } else {
            selectedState?.let { selectState(it) }
        }
    }

    private fun selectState(state: QuickActionState) {
        // The copy keeps a single state, and it counts as active exactly when that state has a
        // mode.
        val modifiedContainer = quickActionContainer.copy(
            states = listOf(state),
            isActive = state.quickMode != null,
            isSynced = state.isSynced)
        listener?.onQuickActionSelected(modifiedContainer)
    }

    private fun bindContainer(container: QuickActionContainer) {
        quickActionContainer = container
        if (::viewBinding.isInitialized) {
            viewBinding.label.setText(container.label)
            viewBinding.icon.setImageResource(container.icon)
        }
        this.states.clear()
        this.states.addAll(container.states)
        // Needs a non-empty states list, since last() throws on an empty one; the selector is
        // shown only when the last state has no facility module reference.
        if (container.states.last().facilityModuleReference == null) {
            // Removing index 0 shifts the others down, so adapter position 0 is the container's
            // second state.
            selectedState = this.states.removeAt(0)
            viewBinding.facilitySelector.state = selectedState
            ViewUtils.show(
                viewBinding.facilitySelectorTopDivider,
                viewBinding.facilitySelector.root,
                viewBinding.facilitySelectorBottomDivider
            )
        } else {
            ViewUtils.hide(
                viewBinding.facilitySelectorTopDivider,
                viewBinding.facilitySelector.root,
                viewBinding.facilitySelectorBottomDivider
            )
        }
        // Null on the first bind from onCreateView, because the adapter is built later in
        // onViewCreated over this same list.
        adapter?.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement the subselection listener, which adds back handling to item
        // selection.
        listener = if (context is QuickActionSubselectionListener) {
            context
        } else {
            throw RuntimeException("$context must implement OnQuickActionSubselectionInteractionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = QuickActionSubListBinding.inflate(inflater, container, false)

        // With no argument nothing is bound here, and the container has to arrive through
        // updateFragmentData.
        arguments?.getParcelable<QuickActionContainer>("quickActionContainer")?.let(
            ::bindContainer)

        return viewBinding.root
    }

    override fun onStateSelected(position: Int) {
        // The position counts within states, which leaves out any state moved to the selector row.
        selectState(states[position])
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.subList.let {
            it.setHasFixedSize(true)
            adapter = QuickActionSubAdapter(states, this@QuickActionSubListFragment)
            it.adapter = adapter
            it.addItemDecoration(
                DividerItemDecoration(
                    it.context,
                    DividerItemDecoration.VERTICAL
                ).also { d ->
                    d.setDrawable(
                        resources.getDrawable(
                            R.drawable.divider_widget_list
                        )
                    )
                }
            )
            it.isNestedScrollingEnabled = false
        }

        viewBinding.backButton.setOnClickListener(::onBackClicked)
        // The selector row and the list rows both lead to selectState, but the selector goes
        // through the AWAY rules in onSelectClicked.
        viewBinding.facilitySelector.root.setOnClickListener(::onSelectClicked)
    }

    override fun updateFragmentData(quickActionContainer: QuickActionContainer) {
        bindContainer(quickActionContainer)
    }
}

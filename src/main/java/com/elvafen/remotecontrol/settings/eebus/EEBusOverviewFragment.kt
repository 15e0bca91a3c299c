/*
 * Shows the device's own EEBus ship node and the other known nodes, split into trusted and
 * available lists, and lets the user switch SPINE on or off. Each resume starts the loading
 * animation and asks the view model for the own node and the node list at once. Two flags, reset
 * on every resume, make sure the animation ends only when the second of those two callbacks has
 * run. Callbacks switch to the main dispatcher before touching views. Changing the switch writes
 * the new state and then fetches the own node again.
 */
package com.elvafen.remotecontrol.settings.eebus

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvafen.remotecontrol.viewmodel.EEBusSettingsViewModel
import com.elvafen.android.mobildialog3.model.location.EEBusShipNode
import com.elvafen.android.mobildialog3.ui.onboarding.WizWebviewActivity
import com.elvafen.remotecontrol.utils.LoadingAnimationFragment
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.elvafen.android.mobildialog3.databinding.EEBusOverviewBinding

class EEBusOverviewFragment : LoadingAnimationFragment() {
    private lateinit var viewBinding: EEBusOverviewBinding
    private val viewModel: EEBusSettingsViewModel by viewModels()

    /**
     * Set by the own-node callback and paired with shipNodesReceived, so whichever result arrives
     * second ends the loading animation.
     */
    private var ownShipNodeReceived: Boolean = false
    private var shipNodesReceived: Boolean = false

    private var ownShipNode : EEBusShipNode? = null
    /**
     * The adapters hold these exact list instances, so they must be cleared and refilled in place,
     * never reassigned.
     */
    private val trustedNodes : MutableList<EEBusShipNode> = mutableListOf()
    private val availableNodes : MutableList<EEBusShipNode> = mutableListOf()

    private lateinit var trustedNodesAdapter: EEBusNodeListAdapter
    private lateinit var availableNodesAdapter: EEBusNodeListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = EEBusOverviewBinding.inflate(inflater, container, false)

        // Must run before onResume, because the node-list handler calls notifyDataSetChanged on
        // the lateinit adapters.
        setupRecyclerViews()

        // Setting help button and switch event handlers
        viewBinding.eebusHelpIc.setOnClickListener { showEebusHelp(it) }
        // Also fires when onOwnShipNodeReceived sets isChecked. That case writes nothing, because
        // the value then matches the stored node.
        viewBinding.spineSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
            onSpineSwitchChanged(
                compoundButton,
                isChecked
            )
        }

        return viewBinding.root
    }

    override fun onNavBarButtonClicked() {
        navigateToEebusSetup()
    }

    override fun onResume() {
        super.onResume()

        startLoading()

        // Reset before each fetch so a true left from an earlier resume cannot end loading before
        // fresh data arrives.
        ownShipNodeReceived = false
        updateOwnShipNode()

        shipNodesReceived = false
        viewModel.loadShipNodes(
            onShipNodesReceiveHandler,
            {
                // If the node list fails, loading ends even while the own node is still pending,
                // and the nav bar button is disabled.
                CoroutineScope(Dispatchers.Main).launch {
                    finishLoading()
                    setNavBarButtonEnabled(false)
                }
            })
    }

    private fun setupRecyclerViews() {
        //Setting the eebus nodes recycler views
        trustedNodesAdapter = EEBusNodeListAdapter(trustedNodes, openDeviceDetail)
        viewBinding.recTrusted.layoutManager = LinearLayoutManager(context)
        viewBinding.recTrusted.adapter = trustedNodesAdapter
        availableNodesAdapter = EEBusNodeListAdapter(availableNodes, openDeviceDetail)
        viewBinding.recAvailable.layoutManager = LinearLayoutManager(context)
        viewBinding.recAvailable.adapter = availableNodesAdapter
    }

    private fun showEebusHelp(view: View) {
        WizWebviewActivity.start("ti_eebusSettingsHelp_view_title_label","ti_eebusSettingsHelp_view_content_text_html")
    }

    // region "Event handlers"
    private val openDeviceDetail: (shipNode: EEBusShipNode) -> Unit = {
        if(ownShipNode?.isSpineEnabled == true) {
            // Only reached while the own node reports SPINE enabled. Taps do nothing when it is
            // null or disabled.
            findNavControllerOrNull()?.navigate(EEBusOverviewFragmentDirections.actionToDeviceDetail(it))
        }
    }

    /**
     * Splits the nodes by isTrusted: three nodes with one trusted give one trusted row and two
     * available rows. An empty list shows both "no devices" texts instead of the lists.
     */
    private val onShipNodesReceiveHandler: (nodes: List<EEBusShipNode>) -> Job = { nodes ->
        CoroutineScope(Dispatchers.Main).launch {
            trustedNodes.clear()
            trustedNodes.addAll(nodes.filter { it.isTrusted })

            availableNodes.clear()
            availableNodes.addAll(nodes.filter { !it.isTrusted })

            trustedNodesAdapter.notifyDataSetChanged()
            availableNodesAdapter.notifyDataSetChanged()

            ViewUtils.setVisible(trustedNodes.isNotEmpty(), viewBinding.recTrusted)
            ViewUtils.setVisible(trustedNodes.isEmpty(), viewBinding.txvNoDevicesTrusted)

            ViewUtils.setVisible(availableNodes.isNotEmpty(), viewBinding.recAvailable)
            ViewUtils.setVisible(availableNodes.isEmpty(), viewBinding.txvNoDevicesAvailable)

            shipNodesReceived = true
            if (ownShipNodeReceived) {
                finishLoading()
            }
        }
    }

    private fun onSpineSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // With no own node, null differs from either Boolean, so the write still runs even though
        // the assignment is skipped.
        if (ownShipNode?.isSpineEnabled != isChecked) {
            ownShipNode?.isSpineEnabled = isChecked
            writeEebusEnabled(isChecked)
        }
    }
    // endregion

    @SuppressLint("SetTextI18n")
    private fun onOwnShipNodeReceived(ownShipNode: EEBusShipNode?) {
        CoroutineScope(Dispatchers.Main).launch {
            ownShipNodeReceived = true
            if (shipNodesReceived) {
                finishLoading()
            }

            // Stored after the loading check. A null result clears it, but the text views keep
            // whatever they showed before.
            this@EEBusOverviewFragment.ownShipNode = ownShipNode

            ownShipNode?.let { node ->
                viewBinding.spineSwitch.isChecked = node.isSpineEnabled
                viewBinding.eebusSerialNumberTv.text = node.ski
                // A brand "A" and type "B" display as "A / B".
                viewBinding.eebusBrandTv.text = node.brand+" / "+node.type
                viewBinding.eebusModelTypeTv.text = node.model
            }

            // The nav bar button leads to setup and is enabled only while SPINE is on.
            setNavBarButtonEnabled(ownShipNode?.isSpineEnabled == true)
        }
    }

    /**
     * Ends loading without checking shipNodesReceived.
     */
    private fun onOwnShipNodesError() {
        CoroutineScope(Dispatchers.Main).launch {
            finishLoading()
            setNavBarButtonEnabled(false)
        }
    }

    private fun navigateToEebusSetup(){
        findNavControllerOrNull()?.navigate(EEBusOverviewFragmentDirections.actionToEebusSetup())
    }

    private fun updateOwnShipNode() {
        viewModel.fetchOwnShipNode(
            ::onOwnShipNodeReceived,
            { onOwnShipNodesError() }
        )
    }

    private fun writeEebusEnabled(enabled : Boolean) {

        // On success, loading ends and the own node is fetched again. On failure, only the refetch
        // runs, and its callbacks end loading.
        startLoading()

        viewModel.setEebusEnabled(
            enabled,
            {
                finishLoading()
                // The refetch sets the switch and nav button from the returned node.
                updateOwnShipNode()
            },
            {
                updateOwnShipNode()
            })
    }
}

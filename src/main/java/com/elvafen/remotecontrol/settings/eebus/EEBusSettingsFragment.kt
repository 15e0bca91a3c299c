/*
 * Shows the energy-management strategies for hot water and the heating buffer, and lets the user
 * change them, each through its own spinner. On start it shows the loading animation and asks the
 * view model for the strategies. The result callback fills each spinner's backing list, refreshes
 * its adapter and selects the current strategy, hiding any section the response lacks. The save
 * button reads both spinner selections and hands them to the view model, which then calls back to
 * either leave the screen or just end the loading. Both spinners are built in onCreateView, before
 * any callback can update their adapters.
 */
package com.elvafen.remotecontrol.settings.eebus

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.elvafen.remotecontrol.viewmodel.EEBusSettingsViewModel
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.onboarding.WizWebviewActivity
import com.elvafen.remotecontrol.api.model.ApiEMStrategiesResponse
import com.elvafen.remotecontrol.api.model.ApiEMStrategyWithOffsets
import com.elvafen.remotecontrol.utils.LoadingAnimationFragment
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.remotecontrol.utils.findNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.elvafen.android.mobildialog3.databinding.FragmentEebusSettingsBinding

class EEBusSettingsFragment : LoadingAnimationFragment() {

    override fun getMenuResource(): Int {
        return R.menu.menu_settings_save_button
    }

    private val viewModel: EEBusSettingsViewModel by viewModels()

    private lateinit var viewBinding: FragmentEebusSettingsBinding

    /**
     * Backing list handed to hotwaterAdapter; being a val that is only changed in place, the
     * adapter always sees its current contents.
     */
    private val hotwaterStrategies: MutableList<ApiEMStrategyWithOffsets> = arrayListOf()

    private lateinit var hotwaterAdapter: StrategyOffsetAdapter

    private val heatingStrategies: MutableList<ApiEMStrategyWithOffsets> = arrayListOf()

    private lateinit var heatingAdapter: StrategyOffsetAdapter

    /**
     * Called after a successful save; it moves to the main dispatcher before navigating up and
     * leaving the screen.
     */
    private val writeSuccessHandler: () -> Unit = {
        CoroutineScope(Dispatchers.Main).launch {
            findNavController()?.navigateUp()
        }
    }

    /**
     * On a failed save it only ends the loading animation, so the spinner selections stay as the
     * user set them.
     */
    private val writeErrorHandler: () -> Unit = {
        CoroutineScope(Dispatchers.Main).launch {
            finishLoading()
        }
    }

    private val onEnergyManagementReceived: (ApiEMStrategiesResponse?) -> Unit = { strategies ->
        CoroutineScope(Dispatchers.Main).launch {
            finishLoading()
            // A null response counts as having no hot water section, so both its layouts are
            // hidden.
            val hasDhw = strategies?.dhw != null
            ViewUtils.setVisible(
                hasDhw,
                viewBinding.layoutDhwStrategy,
                viewBinding.layoutDhwSpinner
            )
            strategies?.dhw?.also { dhw ->
                updateHotwaterStrategies(dhw.available ?: emptyList())
                dhw.available?.also { available ->
                    val index = available.indexOfFirst {
                        dhw.current?.strategy == it.strategy
                    }
                    viewBinding.dhwSpinner.setSelection(index)
                }
            }

            val hasHeatingBuffer = strategies?.heating_buffer != null
            ViewUtils.setVisible(
                hasHeatingBuffer,
                viewBinding.layoutHeatingStrategy,
                viewBinding.layoutHeatingSpinner
            )
            strategies?.heating_buffer?.also { heatingBuffer ->
                updateHeatingStrategies(heatingBuffer.available ?: emptyList())
                heatingBuffer.available?.also { available ->
                    val index = available.indexOfFirst {
                        heatingBuffer.current?.strategy == it.strategy
                    }
                    viewBinding.heatingSpinner.setSelection(index)
                }
            }
        }

    }

    /**
     * Unlike the other handlers, this one does not switch dispatchers; it hides the nav bar and
     * ends the loading.
     */
    private val onReadErrorHandler: () -> Unit = {
        setNavBarVisible(false)
        finishLoading()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentEebusSettingsBinding.inflate(inflater, container, false)

        // The adapters are lateinit, so they must be created here, after inflation and before
        // onStart triggers the first update.
        setupHotwaterSpinner()
        setupHeatingSpinner()

        viewBinding.dhwHelpButton.setOnClickListener { openDhwHelp() }
        viewBinding.heatingHelpButton.setOnClickListener { openHeatingHelp() }

        return viewBinding.root
    }

    private fun openDhwHelp() {
        // The extras carry text keys for the title and HTML content rather than the text itself.
        val intent = Intent(activity, WizWebviewActivity::class.java)
        intent.putExtra(
            "webview_title_ti",
            "ti_eebusSettingsStrategies_helpDhwTitle_label"
        )
        intent.putExtra(
            "webview_content_ti",
            "ti_eebusSettingsStrategies_helpDhwContent_text_html"
        )
        startActivity(intent)
    }

    private fun openHeatingHelp() {
        val intent = Intent(activity, WizWebviewActivity::class.java)
        intent.putExtra(
            "webview_title_ti",
            "ti_eebusSettingsStrategies_helpHeatingTitle_label"
        )
        intent.putExtra(
            "webview_content_ti",
            "ti_eebusSettingsStrategies_helpHeatingContent_text_html"
        )
        startActivity(intent)
    }

    private fun setupHotwaterSpinner() {
        val context = requireContext()

        // The adapter wraps the hotwaterStrategies list itself, so updates to that list show up
        // after notifyDataSetChanged.
        hotwaterAdapter = StrategyOffsetAdapter(
            context,
            android.R.layout.simple_spinner_item,
            hotwaterStrategies
        )
        hotwaterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        viewBinding.dhwSpinner.adapter = hotwaterAdapter
    }

    private fun setupHeatingSpinner() {
        val context = requireContext()

        heatingAdapter = StrategyOffsetAdapter(
            context,
            android.R.layout.simple_spinner_item,
            heatingStrategies
        )
        heatingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        viewBinding.heatingSpinner.adapter = heatingAdapter
    }

    private fun updateHotwaterStrategies(strategies: List<ApiEMStrategyWithOffsets>) {
        // Clearing and refilling keeps the same list object the adapter holds, instead of
        // assigning a new one.
        hotwaterStrategies.clear()
        hotwaterStrategies.addAll(strategies)
        hotwaterAdapter.notifyDataSetChanged()
    }

    private fun updateHeatingStrategies(strategies: List<ApiEMStrategyWithOffsets>) {
        heatingStrategies.clear()
        heatingStrategies.addAll(strategies)
        heatingAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back to this screen reloads the strategies from the
        // view model.
        startLoading()
        viewModel.loadStrategies(onEnergyManagementReceived, onReadErrorHandler)
    }

    override fun onNavBarButtonClicked() {
        super.onNavBarButtonClicked()
        startLoading()
        // The safe cast yields null when a spinner has no selection, for example when its section
        // was hidden, and that null is what saveStrategies receives.
        val selectedDhw = viewBinding.dhwSpinner.selectedItem as? ApiEMStrategyWithOffsets
        val selectedHeating = viewBinding.heatingSpinner.selectedItem as? ApiEMStrategyWithOffsets
        viewModel.saveStrategies(
            selectedDhw,
            selectedHeating,
            writeSuccessHandler,
            writeErrorHandler,
        )
    }
}

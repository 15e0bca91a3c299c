/*
 * Collects a facility name and, for gateway types that GatewayTypeUtil.isVr92x accepts, a timezone
 * area and location during onboarding, then writes them into the configuration passed in the
 * navigation args. If the configuration has no gateway type yet, the type is fetched from
 * PublicRepository or chosen manually, and only then are the area and location spinners shown.
 * Picking an area refills the location list, and every name or selection change re-checks whether
 * the next button is enabled. On continue, the facility is either added to an existing account,
 * with loading shown until a callback arrives, or the flow moves to the next step. Callback-driven
 * UI work runs in viewScope on the main dispatcher.
 */
package com.elvafen.android.mobildialog3.ui.onboarding

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.model.Selectable
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.android.mobildialog3.utils.GatewayTypeUtil
import com.elvafen.android.mobildialog3.utils.SelectableLabel
import com.elvafen.android.mobildialog3.utils.SelectableSpinnerAdapter
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.enums.GatewayType
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.repository.PublicRepository
import com.elvafen.remotecontrol.viewmodel.RegistrationViewModel
import com.elvafen.remotecontrol.utils.FragmentNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import com.elvafen.android.mobildialog3.databinding.RegistrationAssistantFacilityDetailsBinding
import com.elvafen.android.mobildialog3.utils.MessageHelper

class RegistrationAssistantFacilityDetailsFragment : AssistantBaseFragment() {

    private lateinit var viewBinding: RegistrationAssistantFacilityDetailsBinding

    private lateinit var loadingButtonAnimationUtil: ButtonHelper

    /**
     * Stays null until the area spinner reports a selection, and isLocationValid rejects VR92x
     * input while it is null.
     */
    private var selectedArea: String? = null
    private var selectedLocation: String? = null
    /**
     * The location spinner's adapter is built on this exact list object, so updateLocationSpinner
     * changes it in place with clear and addAll rather than assigning a new list.
     */
    private var currentTimezoneLocations: MutableList<Selectable> = mutableListOf()
    /**
     * Only the first filled location list preselects the default timezone's location; every later
     * area change selects the first location instead.
     */
    private var locationInitialized = false
    private var viewScope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    private val viewModel: RegistrationViewModel by viewModels()
    private val args: RegistrationAssistantFacilityDetailsFragmentArgs by navArgs()

    override val backPressEnabled: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = RegistrationAssistantFacilityDetailsBinding.inflate(
            inflater,
            container,
            false
        )
        // A fresh scope is needed for each view, because onDestroyView cancels the previous one
        // and a cancelled scope no longer starts coroutines.
        viewScope = CoroutineScope(Dispatchers.Main)
        setupViews()
        return viewBinding.root
    }

    override fun onDestroyView() {
        // Cancelling here stops queued callback work, such as navigation, spinner setup or hiding
        // the loading state, from running after the view is gone.
        viewScope.cancel()
        super.onDestroyView()
    }

    private fun setupViews() {
        loadingButtonAnimationUtil = ButtonHelper(
            viewBinding.bottomButtons.nextButton,
            viewBinding.bottomButtons.loadingIndicator
        )
        viewBinding.bottomButtons.nextButton.text = getString(R.string.ti_setupwizLocSetting_view_next_button)
        viewBinding.bottomButtons.nextButton.setOnClickListener { onClickContinue() }

        // Each edit to the name re-evaluates the next button, since a non-empty name is one of its
        // two conditions.
        viewBinding.facilityNameInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateNextButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // The lookup key is built from the country code, so a code "XX" reads the string
        // "ti_shared_country_select_XX".
        viewBinding.countryText.text = StringResources.getStringForTi(
            "ti_shared_country_select_${args.configuration.countryCode}"
        )
        // The button stays disabled until updateNextButton finds both a name and a valid location.
        loadingButtonAnimationUtil.isEnabled = false
        if (args.configuration.gatewayType == null) {
            // The serial number must be present when the gateway type is unknown, or the non-null
            // assertion throws.
            requestGatewayType(args.configuration.serialNumber!!)
        } else {
            // Known types other than VR92x show no spinners, and for them isLocationValid can only
            // pass for VR900.
            if (GatewayTypeUtil.isVr92x(args.configuration.gatewayType)) {
                showAreaSpinner()
                showLocationSpinner()
            }
        }
    }

    /**
     * Reloads the locations of selectedArea into the shared list, refreshes the adapter, and picks
     * a location or the placeholder depending on whether the area has real locations.
     */
    private fun updateLocationSpinner() {
        currentTimezoneLocations.clear()
        selectedArea?.let {
            currentTimezoneLocations.addAll(viewModel.getTimezoneLocations(it, false))
        }
        (viewBinding.locationSpinner.adapter as? ArrayAdapter<Selectable>)?.let { adapter ->
            adapter.notifyDataSetChanged()
            // A first entry with an empty label is treated as "this area has no locations", just
            // as an empty adapter is.
            if (!adapter.isEmpty && currentTimezoneLocations[0].selectionLabel != "") {
                viewBinding.locationSpinner.isEnabled = true
                viewBinding.noLocationHint.visibility = View.GONE
                val position = if (!locationInitialized) {
                    locationInitialized = true
                    // The first load derives both values from the default timezone, and
                    // showAreaSpinner has already preselected that timezone's area.
                    val location = viewModel.getLocation(viewModel.getDefaultTimezone())
                    selectedLocation = location
                    adapter.getPosition(SelectableLabel(location))
                } else {
                    selectedLocation = currentTimezoneLocations[0].selectionLabel
                    adapter.getPosition(currentTimezoneLocations[0])
                }
                viewBinding.locationSpinner.setSelection(position)
            } else {
                // With no usable locations, the spinner is locked on the placeholder, which
                // isLocationValid accepts only when the first location label is empty.
                viewBinding.locationSpinner.isEnabled = false
                viewBinding.noLocationHint.visibility = View.VISIBLE

                // Select the "Please select" item
                val position = adapter.getPosition(
                    SelectableLabel(getString(R.string.ti_shared_timezoneLocation_select_placeholder))
                )
                viewBinding.locationSpinner.setSelection(position)
                selectedLocation = getString(R.string.ti_shared_timezoneLocation_select_placeholder)
            }

            updateNextButton()
        }
    }

    /**
     * Enables next only when isLocationValid passes and the name field is not empty.
     */
    private fun updateNextButton() {
        val allValid = isLocationValid() && viewBinding.facilityNameInput.text.toString().isNotEmpty()
        loadingButtonAnimationUtil.isEnabled = allValid
    }

    private fun showAreaSpinner() {
        viewBinding.areaContainer.visibility = View.VISIBLE
        val adapter = SelectableSpinnerAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            viewModel.getTimezoneAreas(false),
            false
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        viewBinding.areaSpinner.adapter = adapter
        // Selecting an area, including the default one set programmatically below, drives
        // updateLocationSpinner, which is how the location spinner gets its items.
        viewBinding.areaSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                arg0: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                val selectedItem = adapter.getItem(position)!!
                selectedArea = selectedItem.selectionLabel
                updateLocationSpinner()
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {
                // unused
            }
        }

        // select the default area (based on defaultTimezone)
        val selectableArea = SelectableLabel(viewModel.getArea(viewModel.getDefaultTimezone()))
        // Preselects the area of the default timezone so that the first location load can match
        // it.
        val initialPosition = adapter.getPosition(selectableArea)
        viewBinding.areaSpinner.setSelection(initialPosition)
    }

    private fun showLocationSpinner() {
        viewBinding.locationContainer.visibility = View.VISIBLE

        // If an area is already selected, its locations are loaded here; otherwise the list stays
        // empty until the area listener fills it.
        currentTimezoneLocations = mutableListOf()

        selectedArea?.let {
            currentTimezoneLocations = viewModel.getTimezoneLocations(it, false).toMutableList()
        }

        val adapter = SelectableSpinnerAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            currentTimezoneLocations,
            false
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The adapter wraps currentTimezoneLocations itself, so later in-place changes to that
        // list show up after notifyDataSetChanged.
        viewBinding.locationSpinner.adapter = adapter
        viewBinding.locationSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                arg0: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                val selectedItem = adapter.getItem(position)!!
                selectedLocation = selectedItem.selectionLabel
                updateNextButton()
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {
                // unused
            }
        }
    }

    /**
     * Stores the resolved type on the configuration, then shows the spinners on the main
     * dispatcher. It returns the launched Job so it fits the callback that
     * selectGatewayTypeManuallyOrExitAssistant receives.
     */
    private val continueWithGatewayType: (gatewayType: GatewayType) -> Job = { gatewayType ->
        args.configuration.gatewayType = gatewayType
        viewScope.launch {
            if (GatewayTypeUtil.isVr92x(gatewayType)) {
                showAreaSpinner()
                showLocationSpinner()
            }
        }
    }

    /**
     * For VR92x with an area chosen, the location is valid if it is not the placeholder, or if the
     * area has no locations. For example, if the placeholder is selected and the first label is
     * "X", the check falls through and returns false. All other cases pass only for VR900.
     */
    private fun isLocationValid(): Boolean {
        if (GatewayTypeUtil.isVr92x(args.configuration.gatewayType) && selectedArea != null) {
            if (selectedLocation != getString(
                    R.string.ti_shared_timezoneLocation_select_placeholder
                ) || currentTimezoneLocations[0].selectionLabel == ""
            ) {
                return true
            }
        }
        return args.configuration.gatewayType == GatewayType.VR900 // skip location for VR900
    }

    private fun onClickContinue() {
        val name = viewBinding.facilityNameInput.text.toString()
        if (name.isNotEmpty() && isLocationValid()) {
            args.configuration.apply {
                facilityName = name
                // VR900 keeps whatever timeZone the configuration already held, and every other
                // type gets a timezone built from the chosen area and location.
                if (gatewayType != GatewayType.VR900) { // skip location for VR900
                    timeZone = viewModel.buildTimezone(selectedArea!!, selectedLocation!!)
                }
            }

            // Adding to an existing account creates the facility right here instead of passing the
            // configuration on to a later step.
            if (args.configuration.isAddFacilityToExistingAccount) {
                loadingButtonAnimationUtil.showLoading()
                val facility = Facility().apply {
                    serialNumber = args.configuration.serialNumber!!
                    this.name = name
                    installedCountry = args.configuration.countryCode
                    // The timezone comes from the configuration just set above, so this assignment
                    // must follow the apply block.
                    timeZoneStr = args.configuration.timeZone
                }
                // Success navigates with the updated configuration. Failure only clears the
                // loading state, which leaves the user on this screen to try again. Both callbacks
                // switch to viewScope so they touch views on the main thread.
                viewModel.addFacilityToAccount(facility, {
                    viewScope.launch {
                        FragmentNavigation.findNavControllerOrNull(this@RegistrationAssistantFacilityDetailsFragment)?.navigate(
                            RegistrationAssistantFacilityDetailsFragmentDirections.actionFacilityAdded(
                                args.configuration
                            )
                        )
                    }
                }, {
                    viewScope.launch {
                        loadingButtonAnimationUtil.hideLoading()
                    }
                })
            } else {
                navigateToNext()
            }
        } else {
            // show message Please enter a name
            MessageHelper.showAlert(
                activity,
                resources.getString(R.string.ti_setupwizLocSetting_alert_nameEmpty_title),
                resources.getString(R.string.ti_setupwizLocSetting_alert_nameEmpty_message),
                -1,
                R.string.ti_shared_alert_ok_button
            )
        }
    }

    /**
     * If no nav controller is found, the safe call skips navigation and nothing happens.
     */
    private fun navigateToNext() {
        FragmentNavigation.findNavControllerOrNull(this)?.navigate(
            RegistrationAssistantFacilityDetailsFragmentDirections.actionNext(
                args.configuration
            )
        )
    }

    private fun requestGatewayType(serialNumber: String) {
        // A null type, whether from the lookup or from an error, hands control to GatewayTypeUtil
        // to pick a type manually or leave the assistant.
        val successHandler = { gwType: GatewayType? ->
            if (gwType == null) {
                GatewayTypeUtil.selectGatewayTypeManuallyOrExitAssistant(
                    continueWithGatewayType,
                    this@RegistrationAssistantFacilityDetailsFragment
                )
            } else {
                continueWithGatewayType(gwType)
            }
        }
        // Errors are treated like an unknown type, and that handling is moved onto the main
        // dispatcher through viewScope.
        val errorHandler = {
            viewScope.launch {
                successHandler(null)
            }
        }
        // The outcome arrives only through these two handlers; until then the spinners stay hidden
        // and the button stays disabled.
        PublicRepository.getGatewayType(serialNumber, successHandler, errorHandler)
    }
}

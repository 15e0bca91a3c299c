/*
 * Binds two switches to the DHW and circulation flags of the facility that FacilityViewModel
 * publishes. Each facility update sets both switches, and each switch change goes to the view
 * model's setters unless it matches the state already shown, so the switch updates made by the
 * code are not sent back.
 */
package com.elvafen.remotecontrol.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.FacilityVisibilityOptionsBinding

class FacilityVisibilityOptionsFragment: Fragment() {
    /**
     * Last facility received; while null, every toggle is forwarded.
     */
    private var selectedFacility: Facility? = null

    private val viewModel by viewModels<FacilityViewModel>()

    lateinit var viewBinding: FacilityVisibilityOptionsBinding

    private fun onFacilityChanged(facility: Facility?) {
        // Stored before the switches are set, because setting isChecked fires the toggle
        // listeners, which compare against this value.
        selectedFacility = facility

        facility?.let {
            viewBinding.dhwSwitch.isChecked = it.isDhwAvailable
            viewBinding.circulationSwitch.isEnabled = it.isDhwAvailable
            // Circulation shows on only while DHW is available; DHW false with circulation true
            // gives an unchecked, disabled switch.
            viewBinding.circulationSwitch.isChecked = it.isDhwAvailable && it.isCirculationAvailable
        }
    }

    private fun onDhwToggled(button: CompoundButton, isChecked: Boolean) {
        // Only forward changes that differ from the current facility state
        if (selectedFacility == null || isChecked != selectedFacility!!.isDhwAvailable) {
            viewModel.setIsDhwAvailable(isChecked)
        }
    }

    private fun onCirculationToggled(button: CompoundButton, isChecked: Boolean) {
        // Uses the same combined value as onFacilityChanged, so that update is not sent back.
        if (selectedFacility == null || isChecked != (selectedFacility!!.isDhwAvailable && selectedFacility!!.isCirculationAvailable)) {
            viewModel.setIsCirculationAvailable(isChecked)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FacilityVisibilityOptionsBinding.inflate(inflater)

        viewModel.facility.observe(viewLifecycleOwner) { onFacilityChanged(it) }

        viewBinding.dhwSwitch.setOnCheckedChangeListener { button, isChecked -> onDhwToggled(button, isChecked) }
        viewBinding.circulationSwitch.setOnCheckedChangeListener { button, isChecked -> onCirculationToggled(button, isChecked) }

        return viewBinding.root
    }
}

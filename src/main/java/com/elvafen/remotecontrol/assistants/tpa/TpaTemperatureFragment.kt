/*
 * Shows step 1 of the assistant, which asks for a comfort temperature. The setpoint view is
 * configured with a SENSO_HEATING_ZONE module selector and starts at 20. A listener recolours the
 * temperature image whenever the value changes. Pressing Next copies the chosen value into the
 * shared TimeProgramAssistantData and navigates on with it.
 */
package com.elvafen.remotecontrol.assistants.tpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.ColorUtil
import com.elvafen.remotecontrol.controls.shared.FacilityModuleSelector
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.utils.SetpointChangeListener
import com.elvafen.android.mobildialog3.databinding.TpaTemperatureBinding
import com.elvafen.remotecontrol.utils.FragmentNavigation.findNavController

class TpaTemperatureFragment : Fragment() {

	private lateinit var viewBinding: TpaTemperatureBinding

	private val args: TpaTemperatureFragmentArgs by navArgs()

	/**
	 * Only value changes matter here; the start and finish callbacks do nothing. The listener
	 * reads viewBinding, so it relies on onCreateView assigning the binding before configure
	 * registers the listener.
	 */
	private val listener = object : SetpointChangeListener {
		override fun onValueChanged() {
			ColorUtil.applyModuleBackground(
					viewBinding.imgTemperature,
					viewBinding.setpointConfigView._value
			)
		}

		override fun onValueChangeStarted() { }

		override fun onValueChangeFinished() { }
	}

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		viewBinding = TpaTemperatureBinding.inflate(inflater, container, false)

		viewBinding.txtQuestion.setText(R.string.ti_timeProgramAssistant_comfortTemperature_question)
		viewBinding.stepIndicator.step = 1
		viewBinding.additionalInfo.visibility = View.GONE
		viewBinding.buttonBar.btnNext.text = getString(R.string.ti_setupwizConnectionSuccess_view_next_button)
		viewBinding.buttonBar.btnNext.setOnClickListener {
			proceedToNextStep()
		}

		viewBinding.setpointConfigView.configure(FacilityModuleSelector(FacilityModuleType.SENSO_HEATING_ZONE), listener)
		viewBinding.setpointConfigView.setValue(20f)

		// The background is applied once for the initial value, so the image already matches 20
		// before the user changes anything.
		ColorUtil.applyModuleBackground(
				viewBinding.imgTemperature,
				viewBinding.setpointConfigView._value
		)

		return viewBinding.root
	}

	fun proceedToNextStep() {
		// If the setpoint view has no value, the stored setpoint falls back to 20, the same
		// default the view starts with.
		args.data.setpoint = viewBinding.setpointConfigView._value ?: 20f
		findNavController(this)?.navigate(TpaTemperatureFragmentDirections.actionNext(args.data))
	}
}

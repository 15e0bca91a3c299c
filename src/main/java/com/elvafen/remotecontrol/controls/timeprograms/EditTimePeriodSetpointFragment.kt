/*
 * Edits the temperature setpoint of one time period passed in through navigation arguments, then
 * merges that period into the time program and returns to the program screen. onCreateView fills a
 * missing setpoint with 20.0 before anything reads it, shows the setpoint and wires the buttons.
 * The minus and plus repeaters and showSetpoint share the period's setpoint and keep both buttons'
 * enabled state in step with the 5.0 to 35.0 bounds. Saving calls submitTimePeriod, which
 * navigates only when the merge succeeds, while cancel navigates back without merging.
 */
package com.elvafen.remotecontrol.controls.timeprograms

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.model.control.InvalidTimeProgramException
import com.elvafen.android.mobildialog3.utils.ColorUtil
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.utils.RepeatTimer
import com.elvafen.remotecontrol.utils.bind
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.findNavControllerOrNull
import com.elvafen.android.mobildialog3.databinding.FragmentEditTimePeriodSetpointBinding
import kotlin.math.max
import kotlin.math.min

class EditTimePeriodSetpointFragment : Fragment() {
    companion object {
        private val TAG = LogTags.getTag(this)
    }

    private val navArgs by navArgs<EditTimePeriodSetpointFragmentArgs>()
    lateinit var viewBinding: FragmentEditTimePeriodSetpointBinding
    lateinit var timePeriod: TimePeriod

    private val handler = Handler()

    /**
     * Inclusive bounds for the setpoint; both repeaters clamp into them, and showSetpoint disables
     * a button once its bound is reached.
     */
    val minSetpoint = 5.0f
    val maxSetpoint = 35.0f

    /**
     * Steps the setpoint down by 0.5 and clamps it, e.g. 5.5 becomes max(5.0, 5.0) = 5.0, after
     * which showSetpoint disables minus and stops this repeater. Does nothing while the setpoint
     * is null.
     */
    private val decrementRepeater = RepeatTimer(handler, 200L) {
        timePeriod.setpoint?.let {
            timePeriod.setpoint = min(maxSetpoint, max(minSetpoint, (it - 0.5f)))
            showSetpoint(timePeriod.setpoint)
        }
    }

    private val incrementRepeater = RepeatTimer(handler, 200L) {
        timePeriod.setpoint?.let {
            timePeriod.setpoint = min(maxSetpoint, max(minSetpoint, (it + 0.5f)))
            showSetpoint(timePeriod.setpoint)
        }
    }

    private fun disableButton(imageButton: ImageButton) {
        imageButton.isEnabled = false
        imageButton.alpha = 0.3f
    }

    private fun enableButton(imageButton: ImageButton) {
        imageButton.isEnabled = true
        imageButton.alpha = 1.0f
    }

    private fun submitTimePeriod() {
        Log.d(TAG, "send time period from ${timePeriod.startTime} to ${timePeriod.endTime} to set setpoint fragment")

        val timeProgram = navArgs.timeProgram
        try {
            // If the period cannot be merged, addTimePeriod restores the day and returns false, or
            // the exception's reason is shown; either way a toast tells it and the screen stays
            // open without navigating.
            if (!timeProgram.addTimePeriod(navArgs.day, timePeriod)) {
                Toast.makeText(context, "could not merge time periods", Toast.LENGTH_LONG).show()
                return
            }
        } catch (e: InvalidTimeProgramException) {
            Log.d(TAG, "time program merge exception", e)
            Toast.makeText(context, "could not merge time periods: ${e.reason}", Toast.LENGTH_LONG).show()
            return
        }

        // Reached only after a successful merge; the updated program is passed on with the same
        // rbrConfig, and nothing happens when no nav controller is found.
        val action = EditTimePeriodSetpointFragmentDirections.actionToTimeProgram(timeProgram, navArgs.rbrConfig)
        val controller = findNavControllerOrNull()
        controller?.navigate(action)
    }

    /**
     * The text and colours come from the argument, while the button states are computed from
     * timePeriod.setpoint; at 35.0 plus is dimmed to 0.3 alpha and its repeater is stopped, so a
     * held button halts at the bound.
     */
    private fun showSetpoint(setpoint: Float?) {
        viewBinding.txvTemperatureValue.text = setpoint.toString()

        ColorUtil.applyModuleBackground(viewBinding.imgTemperature, setpoint)
        ColorUtil.setTemperatureTextColor(viewBinding.txvTemperatureValue, setpoint)
        ColorUtil.setTemperatureTextColor(viewBinding.txvTemperatureUnit, setpoint)
        timePeriod.setpoint?.let {
            if (it <= minSetpoint) {
                disableButton(viewBinding.btnMinus)
                decrementRepeater.stop()
            } else {
                enableButton(viewBinding.btnMinus)
            }

            if (it >= maxSetpoint) {
                disableButton(viewBinding.btnPlus)
                incrementRepeater.stop()
            } else {
                enableButton(viewBinding.btnPlus)
            }
        }
    }

    private fun setupListeners() {
        viewBinding.btnMinus.bind(decrementRepeater)
        viewBinding.btnPlus.bind(incrementRepeater)

        viewBinding.btnSave.setOnClickListener(::onSaveClick)
        // For an EVENTS program whose period starts at 00:00 the cancel button is removed, so
        // saving is the only way out.
        if (navArgs.timeProgram.type == TimeProgramType.EVENTS &&
            navArgs.timePeriod.startTime == "00:00"
        ) {
            viewBinding.btnCancel.visibility = View.GONE
        } else {
            viewBinding.btnCancel.setOnClickListener(::onNavigateClick)
        }
    }

    private fun onSaveClick(@Suppress("UNUSED_PARAMETER") view: View) {
        submitTimePeriod()
    }

    /**
     * Leaves without calling addTimePeriod, so the edited period is not merged into the program.
     */
    private fun onNavigateClick(@Suppress("UNUSED_PARAMETER") view: View) {
        val controller = findNavControllerOrNull()
        val action = EditTimePeriodSetpointFragmentDirections.actionToTimeProgram(navArgs.timeProgram, navArgs.rbrConfig)
        controller?.navigate(action)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentEditTimePeriodSetpointBinding.inflate(inflater, container, false)

        timePeriod = navArgs.timePeriod
        // A period without a setpoint starts at 20.0, which also lets the repeaters' null checks
        // pass.
        if (timePeriod.setpoint == null) {
            timePeriod.setpoint = 20.0f
        }

        // Shows e.g. "06:00 - 22:00", or just the start time when the period has no end.
        viewBinding.txvTimePeriod.text = timePeriod.endTime?.let { "${timePeriod.startTime} - $it" } ?: timePeriod.startTime
        showSetpoint(timePeriod.setpoint!!)
        setupListeners()
        return viewBinding.root
    }
}

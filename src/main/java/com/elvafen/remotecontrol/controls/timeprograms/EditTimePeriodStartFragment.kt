/*
 * Lets the user pick the start time of a time period on top of EditTimePeriodBaseFragment, reusing
 * its view binding, adapter and timePeriod. onCreateView adds the start-time header and the cancel
 * action after the base has built the view, and onResume may open the time-slot guide. onConfirm
 * writes the chosen time back to the period before navigating on: straight to the setpoint screen
 * for EVENTS programs, otherwise to the end-time screen.
 */
package com.elvafen.remotecontrol.controls.timeprograms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideFragment
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideType
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.android.mobildialog3.utils.TimePeriodUtils
import com.elvafen.remotecontrol.enums.TimeProgramType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

open class EditTimePeriodStartFragment : EditTimePeriodBaseFragment() {
    /**
     * Sets the base fragment's index bounds at construction, before onCreateView runs.
     */
    init {
        minIndex = 78
        maxIndex = 221
    }

    /**
     * Open so a subclass can supply another title; it is resolved when the fragment is
     * constructed.
     */
    open val label: String = getStringForTi(R.string.ti_timeprogramming_view_start_label)

    private var guideJob: Job? = null

    private fun onCancelClick(@Suppress("UNUSED_PARAMETER") view: View) {
        val controller = findNavControllerOrNull()
        controller?.navigate(EditTimePeriodStartFragmentDirections.actionToTimeProgram(timeProgram, navArgs.rbrConfig))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        viewBinding.titleText.text = label
        viewBinding.startTimeHeader.visibility = View.VISIBLE
        viewBinding.startTimeDivider.visibility = View.VISIBLE
        viewBinding.timeText.text = timePeriod.startTime
        viewBinding.cancelButton.setOnClickListener(::onCancelClick)

        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()
        // The scope is not tied to the lifecycle, so a previous job is cancelled here and the job
        // is cancelled again in onPause, which keeps the guide from opening once the screen is
        // hidden.
        guideJob?.cancel()
        guideJob = CoroutineScope(Dispatchers.Main).launch {
            if (userViewModel.shallGuideBeShown(GuideType.TIME_SLOTS)) {
                GuideFragment.openGuide(findNavControllerOrNull(), GuideType.TIME_SLOTS)
            }
        }
    }

    override fun onPause() {
        guideJob?.cancel()
        guideJob = null
        super.onPause()
    }

    override fun onConfirm() {
        // The adapter's current selection replaces the start time before either branch reads it.
        timePeriod.startTime = timeProgrammingAdapter.selectedTime()

        val action =
            if (timeProgram.type == TimeProgramType.EVENTS) {
                EditTimePeriodStartFragmentDirections.actionToSetpoint(facility, programName, timeProgram, timePeriod, navArgs.rbrConfig)
            } else {
                // This compares strings, which orders times correctly only when both are
                // zero-padded to the same width, e.g. "06:30" < "22:00". A missing end, or one not
                // after the start, is replaced by TimePeriodUtils.addHours(start, 3).
                if (timePeriod.endTime == null || timePeriod.startTime >= timePeriod.endTime!!) {
                    timePeriod.endTime = TimePeriodUtils.addHours(timePeriod.startTime, 3)
                }
                EditTimePeriodStartFragmentDirections.actionToEndTime(
                    facility, programName, timeProgram, timePeriod, navArgs.rbrConfig
                )
            }

        val controller = findNavControllerOrNull()
        controller?.navigate(action)
    }

    /**
     * Shows the start time and marks it in the adapter, then redraws the list.
     */
    override fun refreshEndTime() {
        viewBinding.timeText.text = timePeriod.startTime
        timeProgrammingAdapter.markStartTime(timePeriod.startTime)
        timeProgrammingAdapter.refresh()
    }
}

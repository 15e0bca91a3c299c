/*
 * Edits the end time of a time period and restricts the choice to positions after the start time.
 * The cancel button goes back to the time program. Each time the screen resumes, a coroutine asks
 * the user view model whether the time slots guide should open. On confirm, the selected end time
 * is stored in the period. Programs of type WINDOWS_WITHOUT_SETPOINT then get the period added and
 * return to the program, while all other types continue to the setpoint screen.
 */
package com.elvafen.remotecontrol.controls.timeprograms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideFragment
import com.elvafen.android.mobildialog3.ui.setup.guide.GuideType
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.remotecontrol.enums.TimeProgramType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

open class EditTimePeriodEndFragment : EditTimePeriodBaseFragment() {

    /**
     * Evaluated when the fragment is constructed, not when the view is created.
     */
    open val endLabel: String = getStringForTi(R.string.ti_timeprogramming_view_end_label)

    /**
     * Held so that the check can be cancelled in onPause and so that a second onResume replaces
     * the earlier check instead of running beside it.
     */
    private var guideCheckJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // super must run first because it creates viewBinding and timeProgrammingAdapter, which
        // are used below.
        super.onCreateView(inflater, container, savedInstanceState)

        // The end time must lie after the start time
        minIndex = timeProgrammingAdapter.positionOfTime(timePeriod.startTime) + 1
        maxIndex = 222

        viewBinding.titleText.text = endLabel
        viewBinding.endTimeHint.visibility = View.VISIBLE
        viewBinding.endTimeHintDivider.visibility = View.VISIBLE

        viewBinding.cancelButton.setOnClickListener {
            // The selected time is not written to timePeriod on this path; only onConfirm stores
            // it.
            findNavControllerOrNull()?.navigate(
                EditTimePeriodEndFragmentDirections.actionToTimeProgram(navArgs.timeProgram, navArgs.rbrConfig)
            )
        }

        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()

        guideCheckJob?.cancel()
        guideCheckJob = CoroutineScope(Dispatchers.Main).launch {
            val showGuide = userViewModel.shallGuideBeShown(GuideType.TIME_SLOTS)
            if (showGuide) {
                GuideFragment.openGuide(findNavControllerOrNull(), GuideType.TIME_SLOTS)
            }
        }
    }

    override fun onPause() {
        guideCheckJob?.cancel()
        guideCheckJob = null
        super.onPause()
    }

    override fun onConfirm() {
        // Written before the branch, so both the added period and the setpoint screen see the new
        // end time.
        timePeriod.endTime = timeProgrammingAdapter.selectedTime()
        val directions = if (navArgs.timeProgram.type == TimeProgramType.WINDOWS_WITHOUT_SETPOINT) {
            val program = navArgs.timeProgram
            val addSuccessful = program.addTimePeriod(
                navArgs.day,
                timePeriod
            )
            // A failed add only shows a toast, and navigation to the time program still happens.
            if (!addSuccessful) {
                Toast.makeText(activity, "could not merge time periods", Toast.LENGTH_LONG)
                    .show()
            }

            EditTimePeriodEndFragmentDirections.actionToTimeProgram(
                program,
                navArgs.rbrConfig
            )
        } else {
            // Here the period is not added to the program; it is passed on unchanged apart from
            // its end time.
            EditTimePeriodEndFragmentDirections.actionToSetpoint(
                navArgs.facilityModule,
                navArgs.day,
                navArgs.timeProgram,
                timePeriod,
                navArgs.rbrConfig
            )
        }

        findNavControllerOrNull()?.navigate(directions)
    }

    override fun refreshEndTime() {
        viewBinding.timeText.text = timePeriod.endTime
        // Assumes the incoming period already has an end time; a null one throws here.
        val natEndTime = timePeriod.endTime!!
        // Runs once from the base onLayoutCompleted, when items exist to scroll to.
        timeProgrammingAdapter.setSelectedTime(natEndTime)
        timeProgrammingAdapter.scrollToSelectedTime()
    }
}

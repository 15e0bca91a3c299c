/*
 * Third step of the time program assistant, which proposes an evening switch-on time based on the
 * morning period and appends the chosen time to the primary day list. The time program comes from
 * the navigation arguments, so it is the one the morning step stored in the shared assistant data.
 * The new period is added to that program's list in place. The same data object is then passed on
 * to the result destination.
 */
package com.elvafen.remotecontrol.assistants.tpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.android.mobildialog3.utils.TimePeriodUtils
import com.elvafen.remotecontrol.controls.timeprograms.EditTimePeriodStartFragment
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.FragmentNavigation

class TpaQuerySwitchOnEvening : EditTimePeriodStartFragment() {

    private val assistantArgs by navArgs<TpaQuerySwitchOnEveningArgs>()

    override val programName: String = TimeProgramAssistantData.Tags.primaryTag

    override val facility: FacilityModule
        get() = FacilityModule("id", FacilityModuleType.MULTIMATIC_HEATING_ZONE)

    /**
     * Only the initial value, because onCreateView recomputes the start before the view is built.
     */
    override val timePeriod: TimePeriod = TimePeriod("18:00")

    override val timeProgram: TimeProgram
        get() = assistantArgs.assistantData.timeProgram

    private val question = StringResources.getStringForTi(R.string.ti_timeProgramAssistant_switchOnEvening_question)

    override val label: String
        get() = question

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Start three hours after the last morning period ends, but not before 18:00 and not after 23:50
        val lastEndTime = timeProgram.dayTimePrograms[TimeProgramAssistantData.Tags.primaryTag]?.lastOrNull { it !== timePeriod }?.endTime ?: "00:00"
        // Example: a morning end of 08:00 is before 18:00 and gives 18:00. An end of 20:00 gives
        // 23:00, which is below 23:50 and kept. A sum at or past 23:50 is clamped to 23:50.
        timePeriod.startTime = if (TimePeriodUtils.timeToHours(lastEndTime) < TimePeriodUtils.timeToHours("18:00")) "18:00"
        else if (TimePeriodUtils.timeToHours(TimePeriodUtils.addHours(lastEndTime, 3)) < TimePeriodUtils.timeToHours("23:50")) TimePeriodUtils.addHours(lastEndTime, 3) else "23:50"

        super.onCreateView(inflater, container, savedInstanceState)
        // viewBinding is only used after the base onCreateView has run.
        with(viewBinding) {
            stepIndicator.visibility = View.VISIBLE
            stepIndicator.step = 3
            editControls.visibility = View.GONE
        }

        return viewBinding.root
    }

    override fun onConfirm() {
        // The time picked by the user replaces the computed default.
        timePeriod.startTime = timeProgrammingAdapter.selectedTime()
        // The identity check adds the period only once, so confirming again after going back does
        // not duplicate it. If no primary list exists, nothing is added.
        timeProgram.dayTimePrograms[programName]?.let { periods -> if (periods.none { it === timePeriod }) periods.add(timePeriod) }
        FragmentNavigation.findNavController(this)?.navigate(TpaQuerySwitchOnEveningDirections.toResult(assistantArgs.assistantData))
    }

}

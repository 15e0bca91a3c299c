/*
 * Second step of the time program assistant, which asks for the morning switch-on time. It starts
 * a fresh windows-without-setpoint time program holding only that period under the primary tag.
 * onConfirm stores this program in the shared assistant data and passes the data to the result
 * destination. The evening step later reads that program from the assistant data and extends it.
 */
package com.elvafen.remotecontrol.assistants.tpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.controls.timeprograms.EditTimePeriodStartFragment
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.FragmentNavigation

class TpaQuerySwitchOnMorning : EditTimePeriodStartFragment() {

    private val assistantArgs by navArgs<TpaQuerySwitchOnMorningArgs>()

    override val programName: String = TimeProgramAssistantData.Tags.primaryTag

    /**
     * Each fragment instance creates a new program, which replaces whatever program the assistant
     * data held once confirm is pressed.
     */
    override val timeProgram: TimeProgram = TimeProgram(TimeProgramType.WINDOWS_WITHOUT_SETPOINT)

    override val facility: FacilityModule
        get() = FacilityModule("id", FacilityModuleType.MULTIMATIC_HEATING_ZONE)

    /**
     * Default start shown in the picker; onConfirm overwrites it with the selected time.
     */
    override val timePeriod: TimePeriod = TimePeriod("06:00")

    private val question = StringResources.getStringForTi(R.string.ti_timeProgramAssistant_switchOnWeek_question)

    override val label: String
        get() = question

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        with(viewBinding) {
            stepIndicator.visibility = View.VISIBLE
            stepIndicator.step = 2
            editControls.visibility = View.GONE
        }

        return viewBinding.root
    }

    override fun onConfirm() {
        timePeriod.startTime = timeProgrammingAdapter.selectedTime()
        // Replaces the whole primary list, so a second confirm leaves exactly one morning period.
        timeProgram.dayTimePrograms[programName] = mutableListOf(timePeriod)
        // Later steps read the program from the assistant data, so this assignment is what hands
        // the morning period on.
        assistantArgs.assistantData.timeProgram = timeProgram
        FragmentNavigation.findNavController(this)?.navigate(TpaQuerySwitchOnMorningDirections.toResult(assistantArgs.assistantData))
    }

}

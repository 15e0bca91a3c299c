/*
 * Fourth step of the assistant, which asks for the weekend switch-on time. It stores that time as
 * the only period under the secondary tag of the program held in the assistant data. Unlike the
 * morning step, it edits the program passed in the navigation arguments rather than creating a new
 * one. It writes that program back before navigating to the result with the same data.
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
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.FragmentNavigation

class TpaQuerySwitchOnWeekend : EditTimePeriodStartFragment() {

    private val assistantArgs by navArgs<TpaQuerySwitchOnWeekendArgs>()

    override val programName: String = TimeProgramAssistantData.Tags.secondaryTag

    override val timeProgram: TimeProgram
        get() = assistantArgs.assistantData.timeProgram

    override val facility: FacilityModule
        get() = FacilityModule("id", FacilityModuleType.MULTIMATIC_HEATING_ZONE)


    /**
     * Default start shown in the picker; onConfirm overwrites it with the selected time.
     */
    override val timePeriod: TimePeriod = TimePeriod("08:00")

    private val question = StringResources.getStringForTi(R.string.ti_timeProgramAssistant_switchOnWeekend_question)

    override val label: String
        get() = question

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        with(viewBinding) {
            stepIndicator.visibility = View.VISIBLE
            stepIndicator.step = 4
            editControls.visibility = View.GONE
        }

        return viewBinding.root
    }

    override fun onConfirm() {
        timePeriod.startTime = timeProgrammingAdapter.selectedTime()
        // Overwrites any earlier secondary list, so repeated confirms keep a single weekend
        // period.
        timeProgram.dayTimePrograms[programName] = mutableListOf(timePeriod)
        assistantArgs.assistantData.timeProgram = timeProgram
        FragmentNavigation.findNavController(this)?.navigate(TpaQuerySwitchOnWeekendDirections.toResult(assistantArgs.assistantData))
    }

}

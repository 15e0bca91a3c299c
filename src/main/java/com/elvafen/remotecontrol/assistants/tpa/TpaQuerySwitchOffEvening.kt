/*
 * Evening step of the time-program assistant. It reuses EditTimePeriodEndFragment so the user can
 * pick the end time of the last period stored under primaryTag. The TimeProgram comes from the
 * assistantData navigation argument and is edited in place. The same data object is then handed to
 * the next step, so the change travels with it.
 */
package com.elvafen.remotecontrol.assistants.tpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.TimePeriodUtils
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.remotecontrol.controls.timeprograms.EditTimePeriodEndFragment
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.utils.findNavControllerOrNull

class TpaQuerySwitchOffEvening: EditTimePeriodEndFragment() {

    private val assistantArgs: TpaQuerySwitchOffEveningArgs by navArgs()

    private val assistantTag: String = TimeProgramAssistantData.primaryTag
    /**
     * Resolved once, when the fragment is constructed.
     */
    override val endLabel: String = getStringForTi(R.string.ti_timeProgramAssistant_switchOffEvening_question)

    override val programName: String
        get() = assistantTag

    /**
     * Built anew on every read, with the fixed id "id" and the heating-zone type.
     */
    override val facility: FacilityModule
        get() = FacilityModule("id", FacilityModuleType.MULTIMATIC_HEATING_ZONE)

    /**
     * navArgs caches its result, so each read returns the same TimePeriod object and writes to it
     * persist. The !! throws if the key is missing, and last() throws if the list is empty.
     */
    override val timePeriod: TimePeriod
        get() = timeProgram.dayTimePrograms[programName]!!.last()

    override val timeProgram: TimeProgram
        get() = assistantArgs.assistantData.timeProgram

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Presets the end to three hours after the start (for example, 18:00 becomes 21:00) before
        // the base view is built from this period.
        timePeriod.endTime=TimePeriodUtils.addHours(timePeriod.startTime,3)
        super.onCreateView(inflater, container, savedInstanceState)

        // Shows this as step 4 of the assistant; the morning screen is step 3.
        viewBinding.stepper.visibility = View.VISIBLE
        viewBinding.stepper.step = 4

        viewBinding.optionalField.visibility = View.GONE

        return viewBinding.root
    }

    override fun onConfirm() {
        // Stores the picked time in the shared period before navigating, so the forwarded
        // assistantData already holds it.
        timePeriod.endTime = timeProgrammingAdapter.selectedTime()
        findNavControllerOrNull()?.navigate(TpaQuerySwitchOffEveningDirections.actionSwitchOffEvening(assistantArgs.assistantData))
    }
}

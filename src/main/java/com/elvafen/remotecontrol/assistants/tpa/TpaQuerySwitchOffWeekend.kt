/*
 * A step of a time-program assistant: the user picks when the weekend period ends, and the
 * assistant's answers are then turned into a time program for every facility module. onConfirm
 * writes the chosen end into the secondary-tag period of the assistant data.
 * sendTimeProgramToFacilityModules then builds each module's program with buildTimeProgram, writes
 * every module at once and waits for all results. Only if all writes succeed does
 * storeTpaDataInStorage save the assistant data and move to the next step. The overridden
 * properties give the base fragment its program name, label, period and program, all drawn from
 * the navigation arguments.
 */
package com.elvafen.remotecontrol.assistants.tpa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.android.mobildialog3.utils.ButtonHelper
import com.elvafen.android.mobildialog3.utils.TimePeriodUtils
import com.elvafen.android.mobildialog3.utils.StringResources.getStringForTi
import com.elvafen.remotecontrol.controls.timeprograms.EditTimePeriodEndFragment
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.TimeProgramType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.TimePeriod
import com.elvafen.remotecontrol.model.app.TimeProgram
import com.elvafen.remotecontrol.repository.DefaultRepository
import com.elvafen.remotecontrol.utils.DayUtils
import com.elvafen.remotecontrol.utils.findNavController
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TpaQuerySwitchOffWeekend : EditTimePeriodEndFragment() {

    private lateinit var loadingAnimation: ButtonHelper
    private val args: TpaQuerySwitchOffWeekendArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Sets a default end three hours after the start before the base view is created.
        // timePeriod is a getter into the assistant data, so this changes the stored period
        // itself.
        timePeriod.endTime = TimePeriodUtils.addHours(timePeriod.startTime, 3)
        super.onCreateView(inflater, container, savedInstanceState)
        viewBinding.stepIndicator.visibility = View.VISIBLE
        viewBinding.stepIndicator.setStep(4)
        viewBinding.extraContent.visibility = View.GONE
        // loadingAnimation is lateinit and only set here, so onConfirm and the write callbacks
        // need onCreateView to have run first.
        loadingAnimation = ButtonHelper(viewBinding.buttonLayout.button, viewBinding.buttonLayout.loadingIndicator)
        return viewBinding.root
    }

    private fun buildTimeProgram(module: FacilityModule, data: TimeProgramAssistantData) {
        val programs = mutableMapOf<String, MutableList<TimePeriod>>()
        // The primary-tag list must exist and be non-empty; otherwise the !! or first() throws.
        val morningList = data.timeProgram.dayTimePrograms[TimeProgramAssistantData.Tags.primaryTag]!!
        val morningFirst = morningList.first()
        // With three or more periods, only the first and the last are used. With one period there
        // is no second.
        val morningSecond = if (morningList.size > 1) morningList.lastOrNull() else null
        // This is the secondary-tag period that was edited in this step, now carrying the end
        // chosen in onConfirm.
        val afternoonFirst = data.timeProgram.dayTimePrograms[dayKey]!!.first()

        // The module type picks the program shape: windows with a setpoint, start-only events, or
        // plain windows.
        when (module.type) {
            FacilityModuleType.SENSO_HEATING_ZONE -> {
                // weekdays → morning period(s) at setpoint
                for (day in 1..5) {
                    programs[DayUtils.dayName(day)] = mutableListOf(TimePeriod(morningFirst.startTime, morningFirst.endTime, data.setpoint))
                    morningSecond?.let { programs[DayUtils.dayName(day)]?.add(TimePeriod(it.startTime, it.endTime, data.setpoint)) }
                }
                // weekend → first weekend period at setpoint
                for (day in 6..7) {
                    programs[DayUtils.dayName(day)] = mutableListOf(TimePeriod(afternoonFirst.startTime, afternoonFirst.endTime, data.setpoint))
                }
                // A module that already has a program keeps its type; only its day map is
                // replaced.
                if (module.timeProgram != null) {
                    module.timeProgram?.dayTimePrograms = programs
                } else {
                    module.timeProgram = TimeProgram(TimeProgramType.WINDOWS_WITH_SETPOINT, programs)
                }
            }

            FacilityModuleType.ROOM -> {
                // same structure as Senso but with boundary events at setpoint − 3
                for (day in 1..5) {
                    // Room events carry only a start time, because each event lasts until the next
                    // one begins.
                    programs[DayUtils.dayName(day)] = mutableListOf(TimePeriod(morningFirst.startTime, null, data.setpoint))
                    morningSecond?.let { programs[DayUtils.dayName(day)]?.add(TimePeriod(it.startTime, null, data.setpoint)) }
                    // Example with periods 06:00–08:00 and 16:00–22:00 and setpoint 21. The list
                    // becomes 00:00@18, 06:00@21, 08:00@18, 16:00@21, 22:00@18.
                    programs[DayUtils.dayName(day)]?.let { addBoundaryPeriods(morningFirst, it, data, morningSecond) }
                }
                for (day in 6..7) {
                    programs[DayUtils.dayName(day)] = mutableListOf(TimePeriod(afternoonFirst.startTime, null, data.setpoint))
                    programs[DayUtils.dayName(day)]?.let { addBoundaryPeriods(afternoonFirst, it, data, null) }
                }
                if (module.timeProgram != null) {
                    module.timeProgram?.dayTimePrograms = programs
                } else {
                    module.timeProgram = TimeProgram(TimeProgramType.EVENTS, programs)
                }
            }

            else -> {
                // generic: plain windows
                for (day in 1..5) {
                    programs[DayUtils.dayName(day)] = mutableListOf(TimePeriod(morningFirst.startTime, morningFirst.endTime))
                    morningSecond?.let { programs[DayUtils.dayName(day)]?.add(TimePeriod(it.startTime, it.endTime)) }
                }
                for (day in 6..7) {
                    programs[DayUtils.dayName(day)] = mutableListOf(TimePeriod(afternoonFirst.startTime, afternoonFirst.endTime))
                }
                if (module.timeProgram != null) {
                    module.timeProgram?.dayTimePrograms = programs
                } else {
                    module.timeProgram = TimeProgram(TimeProgramType.WINDOWS_WITHOUT_SETPOINT, programs)
                }
            }
        }
    }

    // Fills the gaps around the comfort events with events at setpoint − 3, sorted by start time
    private fun addBoundaryPeriods(
        morning: TimePeriod,
        list: MutableList<TimePeriod>,
        data: TimeProgramAssistantData,
        second: TimePeriod?
    ) {
        // No lowered event is added at midnight when comfort already starts then.
        if (morning.startTime != "00:00") {
            list.add(0, TimePeriod("00:00", null, data.setpoint - 3))
        }
        // A gap event is added only when the second period does not start exactly where the first
        // one ends. When they touch, comfort just continues.
        if (second != null && morning.endTime != second.startTime) {
            morning.endTime?.let { list.add(TimePeriod(it, null, data.setpoint - 3)) }
        }
        // The final lowered event follows the second period if there is one; a null end adds
        // nothing.
        val lastEnd = if (second != null) second.endTime else morning.endTime
        if (lastEnd != "24:00") {
            lastEnd?.let { list.add(TimePeriod(it, null, data.setpoint - 3)) }
        }
        // Sorting compares start strings, and null sorts first; this matches time order only for
        // zero-padded "HH:mm" values.
        if (list.size > 1) {
            list.sortWith(StartTimeComparator())
        }
    }

    private fun sendTimeProgramToFacilityModules() {
        // Modules are built and written off the main thread. Storing the assistant data follows
        // once every write has succeeded; after a failed one the step stays open to try again.
        CoroutineScope(Dispatchers.IO).launch {
            // rooms are only changed when the assistant may override them
            val modules = BaseApplication.repository.getFacilityModules()
                .filter { mod -> !(!args.assistantData.isNeedToOverrideRooms && mod.type == FacilityModuleType.ROOM) }
            // buildTimeProgram runs here on the IO thread and changes each module in place before
            // its write starts. Each write's two callbacks complete its own deferred with true or
            // false.
            val written = modules.map { mod ->
                buildTimeProgram(mod, args.assistantData)
                CompletableDeferred<Boolean>().also { result -> BaseApplication.repository.writeTimeProgram(mod, { result.complete(true) }, { result.complete(false) }) }
            }
            // An empty module list counts as all succeeded, so the data is stored straight away.
            if (written.awaitAll().all { it }) storeTpaDataInStorage() else withContext(Dispatchers.Main) { loadingAnimation.hideLoading() }
        }
    }

    private fun storeTpaDataInStorage() {
        // Both callbacks switch to the main thread before touching the UI. On failure only the
        // loading state is cleared, so the user can confirm again.
        DefaultRepository.storeTpaData(
            args.assistantData,
            {
                CoroutineScope(Dispatchers.Main).launch {
                    loadingAnimation.hideLoading()
                    // If findNavController returns null, nothing is navigated.
                    findNavController()?.navigate(TpaQuerySwitchOffWeekendDirections.actionToNextStep())
                }
            },
            {
                CoroutineScope(Dispatchers.Main).launch {
                    loadingAnimation.hideLoading()
                }
            }
        )
    }

    /**
     * Property initializers run when the fragment is constructed, so dayKey is set before any of
     * the methods above can use it.
     */
    private val dayKey = TimeProgramAssistantData.Tags.secondaryTag
    override val programName get() = dayKey
    override val endLabel get() = questionText

    /**
     * Resolved once at construction, not on each read of endLabel.
     */
    private val questionText: String =
        getStringForTi(R.string.ti_timeProgramAssistant_switchOffWeekend_question)

    /**
     * A new fixed module, with id "id" and MULTIMATIC_HEATING_ZONE type, is created on every read.
     */
    override val facility get() = FacilityModule("id", FacilityModuleType.MULTIMATIC_HEATING_ZONE)
    override fun onConfirm() {
        // The selected time has to be stored before sending, since buildTimeProgram reads this
        // same period object.
        timePeriod.endTime = timeProgrammingAdapter.selectedTime()
        loadingAnimation.showLoading()
        sendTimeProgramToFacilityModules()
    }

    /**
     * Read again on each access; it throws if the secondary-tag list is missing or empty.
     */
    override val timePeriod: TimePeriod get() = timeProgram.dayTimePrograms[programName]!!.first()
    override val timeProgram: TimeProgram get() = args.assistantData.timeProgram

    /**
     * Orders periods by their start strings, using compareValues on the two nullable start times.
     */
    private class StartTimeComparator : Comparator<TimePeriod> {
        override fun compare(o1: TimePeriod?, o2: TimePeriod?) =
            compareValues(o1?.startTime, o2?.startTime)
    }
}

/*
 * Starts the time program assistant: when the user proceeds, it checks in the background whether
 * the facility in the navigation arguments is the one currently loaded and has room modules. It
 * then navigates to room selection or, without rooms to override, to the next step. The navigation
 * happens back on the main thread. proceedJob is the only state kept, and it ensures at most one
 * check runs at a time.
 */
package com.elvafen.remotecontrol.assistants.tpa

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.StartAssistantBaseFragment
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.remotecontrol.utils.FragmentNavigation.findNavController
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TpaStartFragment : StartAssistantBaseFragment() {

    override fun getTitleResId() = R.string.ti_timewindowSettings_view_timeProgramAssistant_text
    override fun getDescriptionResId() = R.string.ti_timewindowSettings_view_timeProgramAssistant_wecomeDescriptionText

    private val viewModel: FacilityViewModel by viewModels()
    private val args: TpaStartFragmentArgs by navArgs()
    private var proceedJob: Job? = null

    override fun onProceed() {
        // A second tap while a check is still running returns here, so fetches and navigation are
        // not duplicated.
        if (proceedJob?.isActive == true) return
        // The job is tied to the view lifecycle, so it is cancelled if the view is destroyed.
        // Dispatchers.IO keeps the facility and module fetches off the main thread.
        proceedJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val sameFacility = args.serialNumber == viewModel.fetchFacility()?.serialNumber
            // Modules are only fetched when the arguments refer to the current facility
            val hasRoomModules = sameFacility && viewModel.fetchAllModules().any { it.type == FacilityModuleType.ROOM }
            // A new TimeProgramAssistantData is created on both branches. Only the branch that
            // skips room selection marks it as not needing room overrides.
            val action = if (sameFacility && hasRoomModules) {
                TpaStartFragmentDirections.toRoomSelection(TimeProgramAssistantData())
            } else {
                val data = TimeProgramAssistantData().apply {
                    isNeedToOverrideRooms = false
                }
                TpaStartFragmentDirections.toNextStep(data)
            }
            // Navigation has to run on the main thread, so the result is handed back from the IO
            // dispatcher here.
            withContext(Dispatchers.Main) {
                findNavController(this@TpaStartFragment)?.navigate(action)
            }
        }
    }
}

/*
 * Lists the ROOM modules of the facility plus one synthetic entry that groups all HmipDevice
 * entries, in a RecyclerView backed by facilityModules. Two LiveData observers each replace only
 * their own part of that list, the rooms or the synthetic entry. Each then sorts the list by id
 * and tells the adapter the data changed, so the two loads may arrive in either order. Every
 * resume triggers refreshAll, and tapping an entry or a device navigates to its settings screen.
 */
package com.elvafen.android.mobildialog3.ui.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.model.app.HmipDevice
import com.elvafen.remotecontrol.settings.rbr.RoomSettingsListAdapter
import com.elvafen.remotecontrol.settings.rbr.RoomSettingsListener
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.RbrSettingsFragmentBinding
import com.elvafen.remotecontrol.utils.FragmentNavigation
import java.text.Collator

class RbrSettingsFragment : Fragment() {

    private lateinit var viewBinding: RbrSettingsFragmentBinding
    private lateinit var roomSettingsListAdapter: RoomSettingsListAdapter

    private val viewModel: FacilityViewModel by viewModels()

    private val settingsListener = object : RoomSettingsListener {
        override fun onModuleSelected(module: FacilityModule) {
            // ignore onClick events on the "repeaterHackModule"
            if (module.id != ZZZ_REPEATER_HACK_ID) {
                // The selection is stored in the view model before navigating to the module
                // settings screen.
                viewModel.selectModule(module.type, module.id)
                FragmentNavigation.findNavControllerOrNull(this@RbrSettingsFragment)?.navigate(
                    RbrSettingsFragmentDirections.actionToModuleSettings()
                )
            }
        }

        // Devices, including those under the synthetic entry, open device settings with both the
        // device and its owning module as arguments.
        override fun onDeviceSelected(module: FacilityModule, device: HmipDevice) {
            FragmentNavigation.findNavControllerOrNull(this@RbrSettingsFragment)
                ?.navigate(RbrSettingsFragmentDirections.actionToDeviceSettings(device, module))
        }
    }
    /**
     * Mutated in place by both observers, and after every change the adapter is notified with
     * notifyDataSetChanged.
     */
    private val facilityModules = mutableListOf<FacilityModule>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = RbrSettingsFragmentBinding.inflate(inflater)
        setupRecyclerView()

        viewBinding.navigateButton.setOnClickListener {
            FragmentNavigation.findNavControllerOrNull(this)?.navigate(
                RbrSettingsFragmentDirections.actionFromNavigateButton()
            )
        }
        // Bound to viewLifecycleOwner, so the observers stop when the view is destroyed and are
        // not stacked when it is re-created.
        viewModel.hmipDevices.observe(viewLifecycleOwner, ::onRepeatersLoaded)
        viewModel.modules.observe(viewLifecycleOwner, ::onRoomsLoaded)
        return viewBinding.root
    }

    private fun setupRecyclerView() {
        roomSettingsListAdapter = RoomSettingsListAdapter(
            facilityModules = facilityModules,
            listener = settingsListener
        )
        viewBinding.recyclerView.adapter = roomSettingsListAdapter
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, for example after returning from a settings screen, which
        // reruns both observers.
        viewModel.refreshAll()
    }

    private fun onRepeatersLoaded(hmipDevices: List<HmipDevice>) {
        // Removes any earlier synthetic entry first, so repeated loads never produce a duplicate.
        facilityModules.removeAll { it.id == ZZZ_REPEATER_HACK_ID }
        if (hmipDevices.isNotEmpty()) {
            // With an empty device list, no synthetic entry is shown at all.
            val repeaterHackModule = FacilityModule(
                type = FacilityModuleType.ROOM,
                // repeaterHackModule must have the highest index within the list to be
                // displayed at the last position
                id = ZZZ_REPEATER_HACK_ID,
                name = getString(R.string.ti_roomSettings_view_repeater_label),
                hmipDevices = ArrayList(
                    hmipDevices.sortedWith { a, b ->
                        Collator.getInstance().compare(a.sgtin, b.sgtin)
                    }
                )
            )
            facilityModules.add(repeaterHackModule)
        }
        // The sort by id is what places the synthetic entry. Its id ends up last only if it
        // collates after every room id.
        if (facilityModules.size > 1) {
            facilityModules.sortWith { a, b -> Collator.getInstance().compare(a.id, b.id) }
        }
        roomSettingsListAdapter.notifyDataSetChanged()
    }

    private fun onRoomsLoaded(modules: List<FacilityModule>) {
        // Keeps only the synthetic entry, so a room reload leaves it intact. Modules of any type
        // other than ROOM are dropped.
        facilityModules.removeAll { it.id != ZZZ_REPEATER_HACK_ID }
        facilityModules.addAll(modules.filter { it.type == FacilityModuleType.ROOM })
        if (facilityModules.size > 1) {
            facilityModules.sortWith { a, b -> Collator.getInstance().compare(a.id, b.id) }
        }
        roomSettingsListAdapter.notifyDataSetChanged()
    }

    companion object {
        const val ZZZ_REPEATER_HACK_ID = "ZZZ_REPEATER_HACK_ID"
    }
}

/*
 * Shows the facility's rooms as a two-column grid in the room-by-room assistant and sends the user
 * on based on the tapped entry. onCreateView inflates the binding and then calls setupViews.
 * setupViews loads the rooms off the main thread, adds an add-room entry, builds the adapter with
 * this fragment as its click listener, and attaches it on the main thread. Taps come back through
 * onFacilityModuleClick, which opens either the add-room screen or, after a per-room device limit
 * check, the add-accessory screen.
 */
package com.elvafen.remotecontrol.assistants.rbr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.assistants.AssistantBaseFragment
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.HmipDeviceType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.RoomDividerDecoration
import com.elvafen.remotecontrol.viewmodel.RbrAssistantViewModel
import com.elvafen.android.mobildialog3.databinding.RbrRoomSelectBinding
import com.elvafen.android.mobildialog3.utils.MessageHelper
import com.elvafen.remotecontrol.utils.findNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RbrAssistantSelectRoomFragment : AssistantBaseFragment(),
    RoomListAdapter.OnRoomClickListener {

    private val viewModel: RbrAssistantViewModel by viewModels()
    /**
     * The additions argument is passed unchanged to whichever screen follows, and its deviceType
     * drives the limit check.
     */
    private val navigationArgs: RbrAssistantSelectRoomFragmentArgs by navArgs()

    /**
     * Assigned in onCreateView before setupViews runs, so the coroutine can read it.
     */
    private lateinit var viewBinding: RbrRoomSelectBinding

    private var adapter: RoomListAdapter? = null
    /**
     * Backing list shared with the adapter; setupViews clears it before refilling, so a recreated
     * view does not duplicate rooms.
     */
    private val facilityModules = mutableListOf<FacilityModule>()

    private fun setupViews() {
        // Read here and captured by the coroutine below.
        val addNewRoomLabel = getString(R.string.ti_rbrwizRoom_view_addNewRoom_label)
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            facilityModules.clear()
            // Sorted by name before the add-room entry is appended, so that entry always ends the
            // list; for example "Kitchen" and "Bath" give Bath, Kitchen, then the add-room entry.
            facilityModules.addAll(viewModel.getAvailableRooms().sortedBy { it.name })

            // Placeholder entry (id "-1") for adding a new room, offered while fewer than 32 rooms exist
            if (facilityModules.size < 32) {
                facilityModules.add(
                    FacilityModule(
                        "-1",
                        FacilityModuleType.ROOM,
                        addNewRoomLabel
                    )
                )
            }
            adapter = RoomListAdapter(
                facilityModules,
                viewModel.getFacility()?.serialNumber.orEmpty(),
                this@RbrAssistantSelectRoomFragment
            )

            // RecyclerView setup must happen on the main thread, so the coroutine switches back
            // from IO here.
            withContext(Dispatchers.Main) {
                with(viewBinding.recyclerViewRbrRoom) {
                    // A span count of 2 puts two rooms on each row.
                    val manager = GridLayoutManager(this@RbrAssistantSelectRoomFragment.context, 2)
                    addItemDecoration(
                        RoomDividerDecoration(
                            (this@RbrAssistantSelectRoomFragment.resources.getDimension(R.dimen.setup_divider_margin) / 2).toInt()
                        )
                    )
                    // Qualified because inside with(recyclerView) a plain adapter would mean the
                    // RecyclerView's own property.
                    adapter = this@RbrAssistantSelectRoomFragment.adapter
                    layoutManager = manager
                    // Leaves scrolling to an enclosing scroll container.
                    isNestedScrollingEnabled = false
                }
            }
        }
    }

    override fun onFacilityModuleClick(facilityModule: FacilityModule) {
        // Only the placeholder opens the add-new-room screen; an existing room without devices
        // takes the accessory like any other.
        if (facilityModule.id == "-1") {
            findNavController()?.navigate(
                RbrAssistantSelectRoomFragmentDirections.actionAssistantRbrSelectRoomFragmentToRbrAssistantAddNewRoomFragment(
                    navigationArgs.additions
                )
            )
        } else {
            // When the room is at its limit for the type being added, a message is shown and the
            // user stays on this screen.
            if (facilityModule.isHmipDeviceLimitReached(navigationArgs.additions.deviceType)) {
                MessageHelper.showMessage(
                    activity,
                    getDeviceLimitMessage(navigationArgs.additions.deviceType),
                    2011,
                    -1
                )
            } else {
                findNavController()?.navigate(
                    RbrAssistantSelectRoomFragmentDirections.actionAssistantRbrSelectRoomFragmentToRbrAssistantAddAccessoryFragment(
                        navigationArgs.additions,
                        facilityModule
                    )
                )
            }
        }
    }

    /**
     * The when has no else branch, so it must cover every HmipDeviceType, and adding a new type
     * will not compile until it is handled here.
     */
    private fun getDeviceLimitMessage(deviceType: HmipDeviceType): String = when (deviceType) {
        HmipDeviceType.THERMOSTAT ->
            "MAX_NUMBER_OF_THERMOSTATS_PER_ROOM_REACHED"

        HmipDeviceType.VALVE ->
            "MAX_NUMBER_OF_VALVES_PER_ROOM_REACHED"

        HmipDeviceType.REPEATER ->
            ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View {
        viewBinding = RbrRoomSelectBinding.inflate(inflater, container, false)
        setupViews()
        return viewBinding.root
    }
}

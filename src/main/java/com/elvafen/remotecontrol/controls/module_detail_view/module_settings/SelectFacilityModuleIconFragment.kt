/*
 * Lists every module icon except CUSTOM in a four-column grid. When the adapter reports a tap
 * through the listener interface this fragment implements, the fragment writes that icon into the
 * selected module through the view model. Once the write reports success, it navigates onward.
 */
package com.elvafen.remotecontrol.controls.module_detail_view.module_settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.elvafen.remotecontrol.api.services.RequestCallback
import com.elvafen.remotecontrol.enums.WriteSystemControlError
import com.elvafen.remotecontrol.model.app.IconId
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.FragmentSelectFacilityModuleIconBinding
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.elvafen.remotecontrol.utils.FragmentNavigation

class SelectFacilityModuleIconFragment:
    Fragment(),
    IconSelectionAdapter.IconSelectionListener {

    val viewModel: FacilityViewModel by viewModels()
    lateinit var binding: FragmentSelectFacilityModuleIconBinding
    private var adapter: IconSelectionAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelectFacilityModuleIconBinding.inflate(inflater)
        setupIconGrid()
        return binding.root
    }

    private fun setupIconGrid() {
        // CUSTOM is left out, so only the predefined icons can be picked here.
        val iconList = IconId.values().filter { it != IconId.CUSTOM }
        adapter = IconSelectionAdapter(iconList, this)
        binding.recyclerView.adapter = adapter
        // The grid has four columns per row, so twelve icons fill three rows.
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 4)
        binding.recyclerView.isNestedScrollingEnabled = false
    }

    override fun onIconSelected(icon: IconId) {
        GlobalScope.launch {
            // If no module is selected, the coroutine ends here and nothing is saved or navigated.
            val selectedModule = viewModel.fetchSelectedModule() ?: return@launch
            selectedModule.iconId = icon
            val callback = object : RequestCallback<Unit, WriteSystemControlError>() {
                // This object overrides only onSuccess, so its other outcomes leave the fragment
                // on the icon grid.
                override fun onSuccess(value: Unit) {
                    // Leave the icon selection once the module has been saved
                    activity?.runOnUiThread {
                        // If the fragment has been detached, activity is null and the navigation
                        // is skipped.
                        FragmentNavigation.findNavControllerOrNull(this@SelectFacilityModuleIconFragment)
                            ?.navigate(SelectFacilityModuleIconFragmentDirections.actionIconSelected())
                    }
                }
            }
            viewModel.updateModuleIcon(selectedModule,callback)
        }
    }
}

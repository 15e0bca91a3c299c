/*
 * Shows setup progress rows for system identification, gateway update, system data and time
 * windows, each a text label plus an icon that spins while work is running and shows a done image
 * when finished. It observes the facility and the module list of its view model: facility updates
 * drive the identification and gateway rows, and module updates drive the system data and time
 * window rows. The three running flags remember which rows already spin, so repeated updates do
 * not restart their animation or re-dim rows. The flags are cleared whenever the facility's serial
 * number changes.
 */
package com.elvafen.android.mobildialog3.ui.control

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.enums.SupportedBrand
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.model.app.Facility
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.viewmodel.FacilityViewModel
import com.elvafen.android.mobildialog3.databinding.SystemInitBinding

class SystemInitFragment : Fragment() {

    private lateinit var viewBinding: SystemInitBinding
    /**
     * Loaded once per view creation and shared by every spinning icon.
     */
    private var rotationAnimation: Animation? = null
    private var identificationRunning = false
    private var systemDataRunning = false
    private var timewindowsRunning = false
    /**
     * Kept only to compare serial numbers on the next facility update.
     */
    private var lastFacility: Facility? = null

    private val viewModel: FacilityViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = SystemInitBinding.inflate(inflater, container, false)
        rotationAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_infinite_rotation_counterclock)

        // Both observers are bound to the view lifecycle, so their callbacks, which touch
        // viewBinding, stop when the view is destroyed.
        viewModel.facility.observe(viewLifecycleOwner) { newestFacility ->
            onFacilityChanged(newestFacility)
        }

        viewModel.modules.observe(viewLifecycleOwner) { modules ->
            onModulesChanged(modules)
        }

        return viewBinding.root
    }

    private fun onFacilityChanged(newestFacility: Facility?) {
        // A different serial number, including a change to or from null, means another facility,
        // so all flags are cleared and rows can start spinning again.
        if (newestFacility?.serialNumber != lastFacility?.serialNumber) {
            resetFlags()
        }
        lastFacility = newestFacility
        // A null facility counts as still identifying; brand values not listed leave the
        // identification row as it is.
        when (newestFacility?.supportedBrand) {
            null,
            SupportedBrand.STATUS_UNKNOWN -> {
                showIdentifying()
            }
            SupportedBrand.RED_BRAND_COMPATIBLE,
            SupportedBrand.GREEN_BRAND_COMPATIBLE,
            SupportedBrand.NONE -> {
                showIdentificationDone()
            }
            else -> { }
        }
        // A null value (no facility) leaves the gateway row unchanged; this row has no running
        // flag, so showSpinning is called again on every update while it is true.
        when (newestFacility?.isUpdating) {
            true -> {
                showSpinning(viewBinding.txvGatewayUpdate, viewBinding.imgGatewayUpdate)
            }
            false -> {
                showDone(viewBinding.txvGatewayUpdate, viewBinding.imgGatewayUpdate)
            }
            else -> {}
        }
    }

    private fun onModulesChanged(modules: List<FacilityModule>) {
        updateSystemData(modules)
        updateTimewindows(modules)
    }

    private fun resetFlags() {
        identificationRunning = false
        systemDataRunning = false
        timewindowsRunning = false
    }

    /**
     * Marks a row as finished: full opacity, a static done image and no running animation.
     */
    private fun showDone(textView: TextView, imageView: ImageView) {
        textView.alpha = 1f
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.search_done)
        imageView.clearAnimation()
    }

    private fun showSpinning(textView: TextView, imageView: ImageView) {
        textView.alpha = 1f
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(R.drawable.ic_refresh)
        imageView.startAnimation(rotationAnimation)
    }

    /**
     * Dims the label to half opacity; INVISIBLE keeps the icon's space in the layout so the rows
     * do not shift.
     */
    private fun hideItem(textView: TextView, imageView: ImageView) {
        textView.alpha = 0.5f
        imageView.visibility = View.INVISIBLE
    }

    private fun showIdentificationDone() {
        identificationRunning = false
        showDone(viewBinding.txvSystemIdentification, viewBinding.imgSystemIdentification)
    }

    private fun showIdentifying() {
        // Acts only when identification starts: the other two rows are dimmed once, and the flag
        // keeps repeated identical updates from dimming rows that module updates have since set.
        if (!identificationRunning) {
            showSpinning(viewBinding.txvSystemIdentification, viewBinding.imgSystemIdentification)
            hideItem(viewBinding.txvTimewindows, viewBinding.imgTimewindows)
            hideItem(viewBinding.txvSystemData, viewBinding.imgSystemData)
            identificationRunning = true
        }
    }

    private fun updateSystemData(modules: List<FacilityModule>) {
        // Spins while any module is INITIALIZING; e.g. one INITIALIZING module among several is
        // enough, while an empty list counts as done.
        if (modules.any {module -> module.syncState == SyncState.INITIALIZING}) {
            if (!systemDataRunning) {
                systemDataRunning = true
                showSpinning(viewBinding.txvSystemData, viewBinding.imgSystemData)
            }
        } else {
            systemDataRunning = false
            showDone(viewBinding.txvSystemData, viewBinding.imgSystemData)
        }
    }

    private fun updateTimewindows(modules: List<FacilityModule>) {
        // Modules without a time program map to null, which never equals INITIALIZING, so only
        // existing time programs can keep this row spinning.
        val timePrograms = modules.map { module ->
            module.timeProgram
        }
        if (timePrograms.any {
            it?.syncState == SyncState.INITIALIZING
        }) {
            if (!timewindowsRunning) {
                timewindowsRunning = true
                showSpinning(viewBinding.txvTimewindows, viewBinding.imgTimewindows)
            }
        } else {
            timewindowsRunning = false
            showDone(viewBinding.txvTimewindows, viewBinding.imgTimewindows)
        }
    }
}

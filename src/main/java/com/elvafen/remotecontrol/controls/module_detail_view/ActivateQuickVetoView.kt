/*
 * A custom view for choosing and confirming a quick veto on a facility module. Setting editMode,
 * currentTime or facilityModule each calls updateView, which on the main dispatcher shows or hides
 * the slider and send button and then refreshes the duration label. Moving the slider writes
 * half-hour steps into the module's quickMode.durationInHours and notifies the listener. The send
 * and cancel buttons forward to the listener.
 */
package com.elvafen.remotecontrol.controls.module_detail_view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.DateTimeUtils
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.android.mobildialog3.databinding.ActivateQuickVetoBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDateTime

class ActivateQuickVetoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Nullable, so events are dropped when no listener is set.
     */
    var listener: QuickVetoListener? = null
    var viewBinding: ActivateQuickVetoBinding
    var editMode: Boolean = false
        set(value) {
            field = value
            updateView()
        }
    /**
     * Hours taken from the slider and written only by syncDurationFromSlider; stays null until the
     * first sync.
     */
    var currentDuration: Float? = null
        private set
    /**
     * Base time for the computed end; the "until" label is used only when this is non-null.
     */
    var currentTime: LocalDateTime? = null
        set(value) {
            field = value
            updateView()
        }
    var facilityModule: FacilityModule? = null
        set(value) {
            field = value
            updateView()
        }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated views become children of this layout.
        viewBinding = ActivateQuickVetoBinding.inflate(inflater, this, true)

        viewBinding.seekbarQvTime.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so progress set from code also notifies the listener.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                syncDurationFromSlider()
                listener?.onQuickVetoChange(facilityModule?.quickMode)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}

        })

        viewBinding.btnSendQv.button.setOnClickListener {
            // Confirms only when both the module and its quickMode exist.
            facilityModule?.quickMode?.let { listener?.onQuickVetoConfirm(it) }
        }

        viewBinding.btnCancelQv.setOnClickListener {
            listener?.onQuickVetoCancelRequest()
            // The listener is notified before quickMode is cleared, so it can still read the old
            // value.
            facilityModule?.quickMode = null
        }
    }

    /**
     * A null facilityModule gives contains(null), which is false, so the view counts as
     * unsupported.
     */
    private fun isSupportedModuleType() = listOf(
        FacilityModuleType.SENSO_HEATING_ZONE,
        FacilityModuleType.ROOM
    ).contains(facilityModule?.type)

    private fun updateDurationLabel() {
        // Dispatchers.Main posts the block, so the label changes after the current main-thread
        // work and not during the call.
        CoroutineScope(Dispatchers.Main).launch {

            viewBinding.durationLabel.text =
                if (isSupportedModuleType() && currentTime != null) {
                    currentTime?.let { time ->
                        val date = facilityModule?.quickMode?.end
                            ?: (facilityModule?.quickMode?.durationInHours?.let {
                                DateTimeUtils.addDuration(
                                    time,
                                    it.toFloat()
                                )
                            } ?: LocalDateTime.now())
                        StringResources.getStringForTi("ti_room_view_qvUntil_text")
                            .format(DateTimeUtils.shortDateTimeFormatter.format(date))
                    }
                } else {
                    // Used for unsupported types or a missing currentTime; it may be null.
                    facilityModule?.quickMode?.description
                }

        }
    }

    @SuppressLint("SetTextI18n")
    private fun syncDurationFromSlider() {
        // The slider works in half-hour steps starting at 0.5: progress 0 gives 0.5 hours and
        // progress 3 gives 2.0 hours.
        currentDuration = (viewBinding.seekbarQvTime.progress + 1) / 2f
        facilityModule?.quickMode?.durationInHours = currentDuration
    }

    private fun updateView() {
        CoroutineScope(Dispatchers.Main).launch {
            // Syncing when the slider appears makes the module's duration match the slider
            // position as editing starts.
            if (isSupportedModuleType() && editMode) {
                ViewUtils.show(viewBinding.seekbarQvTime)
                syncDurationFromSlider()
            } else {
                ViewUtils.hide(viewBinding.seekbarQvTime)
            }
            // The send button depends only on editMode, not on the module type.
            if (editMode) {
                ViewUtils.show(viewBinding.btnSendQv.root)
            } else {
                ViewUtils.hide(viewBinding.btnSendQv.root)
            }
            // Called last so the label reads the duration synced just above.
            updateDurationLabel()
        }
    }
}

/*
 * Shows a row of tappable operation-mode items for one facility module and highlights the current
 * one. Assigning facilityModule or systemControllerType works out the offered modes from the
 * module type. For DHW and ventilation the controller type also counts. It then rebuilds one
 * inflated item per mode, in list order, and highlights module.operationMode. The position of each
 * child view matches the index of its mode in modes, and highlightSelectedMode relies on that.
 * Tapping an item stores its mode, moves the highlight and notifies the registered
 * OnChangeListener.
 */
package com.elvafen.android.mobildialog3.ui.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.android.mobildialog3.databinding.OperationModeItemBinding

class RoundedSelectionButton(
    context: Context,
    attrs: AttributeSet
): LinearLayout(context, attrs), View.OnClickListener {

    /**
     * Both setters rebuild the items, so either property may be set first. While
     * systemControllerType is still null, DHW and VENTILATION modules get no items until the
     * controller type arrives.
     */
    var facilityModule: FacilityModule? = null
        set(value) {
        field = value
        updateModes()
    }

    var systemControllerType: SystemcontrollerType? = null
        set(value) {
        field = value
        updateModes()
    }

    /**
     * Kept in the same order as the child views, and empty until a facility module is assigned.
     */
    private var modes: List<OperationMode> = listOf()
    private var selectedMode: OperationMode? = null

    private var changeListener: OnChangeListener? = null

    init {
        readAttributes(context, attrs)
        // modes is still empty here, so no items are added during construction.
        initView()
    }

    private fun initView() {
        setBackgroundResource(R.drawable.operationmode_background)

        addModeViews()
    }

    private fun addModeViews() {
        // Each item is inflated without attaching and added afterwards, so child index i holds
        // modes[i].
        for (mode in modes) {
            val itemLayoutInflater = LayoutInflater.from(context)
            OperationModeItemBinding.inflate(itemLayoutInflater, this, false).apply {
                // When no icon is returned, the icon view keeps the visibility set in the item
                // layout.
                val icon = iconForMode(mode)
                if (icon != null) {
                    this.icon.setImageResource(icon)
                    this.icon.visibility = View.VISIBLE
                }

                val label = mode.translation
                if (label != null) {
                    this.label.text = label
                }

                // onClick reads the mode back from this tag to know which item was tapped.
                this.root.setOnClickListener(this@RoundedSelectionButton)
                this.root.tag = mode
                this.root.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                val itemLayout = this.root as LinearLayout
                // items start dimmed until one of them is highlighted
                for (i in 0 until itemLayout.childCount) {
                    itemLayout.getChildAt(i).alpha = 0.5f
                }
                this@RoundedSelectionButton.addView(this.root)
            }
        }
        // Guarded because highlightSelectedMode reads child 0 unconditionally, which would fail
        // with no items.
        if (selectedMode != null && modes.isNotEmpty()) {
            highlightSelectedMode()
        }
    }

    @DrawableRes
    private fun iconForMode(mode: OperationMode): Int? {
        return when(mode) {
            OperationMode.DAY, OperationMode.NORMAL -> R.drawable.ic_operationmode_day
            OperationMode.NIGHT, OperationMode.REDUCED -> R.drawable.ic_operationmode_night
            OperationMode.AUTO, OperationMode.TIME_CONTROLLED -> R.drawable.ic_operationmode_auto
            OperationMode.MANUAL -> R.drawable.ic_operationmode_manual
            OperationMode.OFF -> R.drawable.ic_operationmode_off
            OperationMode.ON -> R.drawable.ic_operationmode_on
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        // A string at styleable index 1 preselects a mode by enum name. OperationMode.valueOf
        // throws IllegalArgumentException for a name that is not a constant.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.RoundedSelectionButton, 0, 0)
        try {
            typedArray.getString(1)?.let { mode ->
                selectedMode = OperationMode.valueOf(mode)
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even when valueOf throws.
            typedArray.recycle()
        }
    }

    private fun resetButtonAlpha() {
        // Casts every child to LinearLayout, so only item roots inflated by addModeViews may be
        // added to this view.
        for (i in 0 until childCount) {
            (getChildAt(i) as LinearLayout).apply {
                this.setBackgroundColor(ContextCompat.getColor(this@RoundedSelectionButton.context!!, R.color.transparent))
                for (j in 0 until this.childCount) {
                    this.getChildAt(j).alpha = 0.5f
                }
            }
        }
    }

    private fun updateModes() {
        // Does nothing while facilityModule is null, so setting only systemControllerType leaves
        // the items unchanged.
        facilityModule?.let { module ->
            modes = when {
                //MULTIMATIC
                module.type == FacilityModuleType.MULTIMATIC_HEATING_ZONE -> listOf(
                    OperationMode.OFF,
                    OperationMode.AUTO,
                    OperationMode.DAY,
                    OperationMode.NIGHT
                )
                module.type == FacilityModuleType.MULTIMATIC_COOLING_ZONE -> listOf(
                    OperationMode.OFF,
                    OperationMode.AUTO,
                    OperationMode.ON
                )
                //SENSO
                module.type == FacilityModuleType.SENSO_HEATING_ZONE -> listOf(
                    OperationMode.OFF,
                    OperationMode.TIME_CONTROLLED,
                    OperationMode.MANUAL
                )
                module.type == FacilityModuleType.SENSO_COOLING_ZONE -> listOf(
                    OperationMode.OFF,
                    OperationMode.TIME_CONTROLLED,
                    OperationMode.MANUAL
                )
                module.type == FacilityModuleType.ROOM -> listOf(
                    OperationMode.OFF, OperationMode.AUTO, OperationMode.MANUAL
                )
                module.type == FacilityModuleType.DHW
                        && systemControllerType == SystemcontrollerType.SENSO -> listOf(
                    OperationMode.OFF,
                    OperationMode.TIME_CONTROLLED,
                    OperationMode.MANUAL
                )
                module.type == FacilityModuleType.DHW
                        && systemControllerType == SystemcontrollerType.MULTIMATIC -> listOf(
                    OperationMode.OFF,
                    OperationMode.AUTO,
                    OperationMode.ON
                )
                // A circulation module offers just one item, AUTO, which is therefore always the
                // highlighted one.
                module.type == FacilityModuleType.CIRCULATION -> listOf(OperationMode.AUTO)
                module.type == FacilityModuleType.VENTILATION
                        && systemControllerType == SystemcontrollerType.SENSO -> listOf(
                    OperationMode.NORMAL,
                    OperationMode.TIME_CONTROLLED,
                    OperationMode.REDUCED
                )
                module.type == FacilityModuleType.VENTILATION
                        && systemControllerType == SystemcontrollerType.MULTIMATIC -> listOf(
                    OperationMode.DAY,
                    OperationMode.AUTO,
                    OperationMode.NIGHT
                )
                else -> listOf()
            }

            // Items are rebuilt from scratch. addModeViews may briefly highlight the previous
            // selection before the module's own mode replaces it below.
            removeAllViews()
            addModeViews()

            // Example: SENSO_HEATING_ZONE with operationMode MANUAL gives modes OFF,
            // TIME_CONTROLLED, MANUAL, so the third item is highlighted.
            selectedMode = module.operationMode

            // For an unmatched type modes is empty, all items are gone and nothing is highlighted.
            if (modes.isNotEmpty()) {
                highlightSelectedMode()
            }
        }
    }

    private fun highlightSelectedMode() {
        // Clears the previous highlight first, so only one item shows as selected.
        resetButtonAlpha()
        // falls back to the first item when the selected mode is not offered
        val index = modes.indexOfFirst { selectedMode == it }.coerceAtLeast(0)
        val view = getChildAt(index) as LinearLayout
        view.setBackgroundResource(R.drawable.operationmode_background_selector)
        for (i in 0 until view.childCount) {
            view.getChildAt(i).alpha = 1.0f
        }
    }

    override fun onClick(v: View) {
        // Only item roots carry this listener, so the tag is always an OperationMode.
        selectedMode = v.tag as OperationMode
        highlightSelectedMode()

        // The listener hears only taps. Selections that come from a new facilityModule are applied
        // without notifying it.
        changeListener?.onModeChanged(OperationMode.valueOf(selectedMode!!.name), (selectedMode as OperationMode).translation)
    }

    fun setChangeListener(changeListener: OnChangeListener) {
        this.changeListener = changeListener
    }

    interface OnChangeListener {
        fun onModeChanged(mode: OperationMode, label: String?)
    }
}

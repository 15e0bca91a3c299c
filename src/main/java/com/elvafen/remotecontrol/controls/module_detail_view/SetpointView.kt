/*
 * Compound view showing one setpoint of a facility module as an icon, a label and an editable
 * child config view. setFacilityModule configures the child with forwardingListener, picks icon
 * and label from the module type and mode, then loads the day or setback value into setpoint.
 * Edits made in the child flow back through forwardingListener, which copies the child's value
 * into setpoint before notifying the optional setpointListener. Every accepted setpoint value is
 * pushed to the child and recolors the background and icon.
 */
package com.elvafen.remotecontrol.controls.module_detail_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvafen.android.mobildialog3.R
import com.elvafen.android.mobildialog3.utils.ColorUtil
import com.elvafen.android.mobildialog3.utils.StringResources
import com.elvafen.remotecontrol.controls.shared.FacilityModuleSelector
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.model.app.FacilityModule
import com.elvafen.remotecontrol.utils.SetpointChangeListener
import com.elvafen.android.mobildialog3.databinding.SetpointViewBinding

class SetpointView : ConstraintLayout {
    /**
     * Assigned once in the constructor by inflation; every view access below goes through it.
     */
    lateinit var viewBinding: SetpointViewBinding

    /**
     * Handed to the child config view in setupView; it reads setpointListener at each callback, so
     * the external listener may be set or replaced at any time.
     */
    private val forwardingListener: SetpointChangeListener = object : SetpointChangeListener {
        override fun onValueChangeStarted() {
            if (setpointListener != null) {
                setpointListener!!.onValueChangeStarted()
            }
        }

        override fun onValueChangeFinished() {
            if (setpointListener != null) {
                setpointListener!!.onValueChangeFinished()
            }
        }

        override fun onValueChanged() {
            // take over the new value before notifying

            setpoint = viewBinding.setpointConfigView._value
            // The listener therefore sees setpoint already updated and recolored when
            // onValueChanged fires.
            if (setpointListener != null) {
                setpointListener!!.onValueChanged()
            }
        }
    }

    /**
     * External observer of edits; when null, changes are still applied to setpoint but nobody is
     * told.
     */
    var setpointListener: SetpointChangeListener? = null

    private var facilityModule: FacilityModule? = null

    /**
     * Read from the SetpointView_mode XML attribute, default 0: 0 selects the day setpoint and sun
     * icon, 1 the setback setpoint and moon icon.
     */
    private var mode = 0

    /**
     * Used for XML inflation; delegates with defStyleAttr 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated children become children of this ConstraintLayout.
        viewBinding = SetpointViewBinding.inflate(inflater, this, true)

        if (attrs != null) {
            // Styled attributes are read once here and must be recycled afterwards.
            val attrArray = context.obtainStyledAttributes(attrs, R.styleable.SetpointView, 0, 0)
            mode = attrArray.getInt(R.styleable.SetpointView_mode, 0)
            attrArray.recycle()
        }
    }


    /**
     * The model module, this setpoint displays and lets you edit.
     */
    fun getFacilityModule(): FacilityModule? {
        return facilityModule
    }

    fun setFacilityModule(module: FacilityModule?) {
        // setupView runs before setpoint is assigned, so the child is configured before setValue
        // reaches it.
        facilityModule = module
        setupView(module)

        // Example: mode 1 on a heating zone loads setbackSetPoint; a null module or a missing
        // value hides the view; a mode other than 0 or 1 leaves setpoint as it was.
        if (mode == 0) {
            setpoint = module?.daySetPoint
        } else if (mode == 1) {
            setpoint = module?.setbackSetPoint
        }
        // Recoloring here also covers the null case, where the setter skips coloring and setpoint
        // still returns the previously stored value.
        ColorUtil.applyModuleBackground(viewBinding.coloredArea, setpoint, module)
        ColorUtil.applyModuleBackground(viewBinding.imgSettingIcon, setpoint, module)
    }

    private fun showZoneDayNight() {
        if (mode == 0) {
            viewBinding.imgSettingIcon.setImageResource(R.drawable.ic_zone_sun_middle)
            viewBinding.settingLabel.text = StringResources.getStringForTi(R.string.ti_zoneEdit_view_day_label)
        } else {
            viewBinding.imgSettingIcon.setImageResource(R.drawable.ic_zone_moon_middle)
            viewBinding.settingLabel.text = StringResources.getStringForTi(R.string.ti_zoneEdit_view_night_label)
        }
    }

    private fun showZoneCooling() {
        viewBinding.imgSettingIcon.setImageResource(R.drawable.ic_zone_cooling_middle)
        viewBinding.settingLabel.text = StringResources.getStringForTi(R.string.ti_zoneEdit_view_on_label)
    }

    private fun showHotWater() {
        viewBinding.imgSettingIcon.setImageResource(R.drawable.ic_hotwater_middle)
        viewBinding.settingLabel.text = StringResources.getStringForTi(R.string.ti_houseEdit_view_hotwaterTemperature_label)
    }

    private fun showVentilationMode() {
        // Ventilation reuses the sun and moon icons, with day and night mode labels.
        if (mode == 0) {
            viewBinding.imgSettingIcon.setImageResource(R.drawable.ic_zone_sun_middle)
            viewBinding.settingLabel.text =
                StringResources.getStringForTi(R.string.ti_senso_houseDetail_view_dayMode_button)
        } else {
            viewBinding.imgSettingIcon.setImageResource(R.drawable.ic_zone_moon_middle)
            viewBinding.settingLabel.text =
                StringResources.getStringForTi(R.string.ti_senso_houseDetail_view_nightMode_button)
        }
    }

    private fun setupView(module: FacilityModule?) {
        // A null module leaves the previous configuration, icon and label in place.
        if (module == null) return
        viewBinding.setpointConfigView.configure(FacilityModuleSelector(module.type), forwardingListener, true)
        // Other module types get the child configured but keep whatever icon and label were shown
        // before.
        when (module.type) {
            FacilityModuleType.MULTIMATIC_HEATING_ZONE, FacilityModuleType.SENSO_HEATING_ZONE -> showZoneDayNight()
            FacilityModuleType.MULTIMATIC_COOLING_ZONE, FacilityModuleType.SENSO_COOLING_ZONE -> showZoneCooling()
            FacilityModuleType.DHW -> showHotWater()
            FacilityModuleType.VENTILATION -> showVentilationMode()
            else -> {
            }
        }
    }

    /**
     * Current setpoint of the view; setting null hides the view
     */
    var setpoint: Float? = null
        set(setpoint) {
            // Null only sets visibility to GONE; the stored field keeps its previous value.
            if (setpoint == null) {
                setVisibility(View.GONE)
            } else {
                field = setpoint
                viewBinding.setpointConfigView.setValue(setpoint)
                ColorUtil.applyModuleBackground(viewBinding.coloredArea, setpoint, facilityModule)
                ColorUtil.applyModuleBackground(viewBinding.imgSettingIcon, setpoint, facilityModule)
            }
        }
}

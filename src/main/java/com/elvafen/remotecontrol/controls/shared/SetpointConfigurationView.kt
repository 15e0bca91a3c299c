/*
 * A ConstraintLayout that shows one setpoint value with minus and plus buttons that repeat while
 * held. configure copies the range and step from a FacilityModuleSelector, stores the change
 * listener and binds both buttons through HoldRepeatBinder to RepeatTimers. Each timer tick calls
 * stepValue, which clamps the value, redraws it and notifies the listener. Values pushed from
 * outside go through setValue. When configure was given lockOnChange, setValue is ignored after
 * the first user step until resetOverride is called. The buttons do nothing until configure has
 * run, because only configure binds them.
 */
package com.elvafen.remotecontrol.controls.shared

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.enums.SetpointType.LEVEL
import com.elvafen.remotecontrol.enums.SetpointType.SETTING
import com.elvafen.remotecontrol.enums.SetpointType.TEMPERATURE
import com.elvafen.remotecontrol.enums.SyncState
import com.elvafen.remotecontrol.enums.SyncState.SYNCED
import com.elvafen.remotecontrol.utils.HoldRepeatBinder
import com.elvafen.remotecontrol.utils.LogTags
import com.elvafen.remotecontrol.utils.Logger
import com.elvafen.remotecontrol.utils.RepeatTimer
import com.elvafen.remotecontrol.utils.SetpointChangeListener
import com.elvafen.remotecontrol.utils.TemperatureFormatter
import com.elvafen.remotecontrol.utils.ViewUtils
import com.elvafen.android.mobildialog3.databinding.SetpointConfigurationBinding
import kotlin.math.max
import kotlin.math.min

class SetpointConfigurationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    companion object {
        private val logTag = LogTags.getTag(this)
    }

    private var listener: SetpointChangeListener? = null

    /**
     * Chooses how updateDisplay renders: a formatted temperature, the raw number, or the
     * uppercased text; assigning it does not redraw by itself.
     */
    var setpointType = TEMPERATURE

    /**
     * These defaults (5 to 35 in steps of 0.5) hold only until configure overwrites them from the
     * module selector.
     */
    private var maxValue: Float = 35f
    private var minValue: Float = 5f
    private var step: Float = 0.5f
    /**
     * Shown only when setpointType is SETTING, and the setter redraws at once.
     */
    var text = ""
        set(value) {
            field = value
            updateDisplay()
        }
    var textColor = R.color.white
        set(value) {
            field = value
            viewBinding.setpointValue.setTextColor(value)
            viewBinding.btnMinus.setColorFilter(value)
            viewBinding.btnPlus.setColorFilter(value)
        }

    private val handler = Handler()
    /**
     * Any state other than SYNCED, null included, dims the whole container to half opacity.
     */
    var syncState: SyncState? = null
        set(value) {
            field = value
            viewBinding.setpointContainer.alpha = if(value == SYNCED) 1f else .5f
        }

    // Without a value yet, stepping starts from 15 degrees
    private val _decrementTemperature = RepeatTimer(handler, 200) { if(_value == null) _value = 15f; stepValue(false) }
    /**
     * With the default step of 0.5, the first tick on an empty value shows 15.5 here, or 14.5 from
     * the minus timer.
     */
    private val _incrementTemperature = RepeatTimer(handler, 200) { if(_value == null) _value = 15f; stepValue(true) }
    /**
     * Readable from outside but written only inside this class; other code changes it through
     * setValue, which respects the lock.
     */
    var _value: Float? = null
        private set(value)  {
            field = value
            updateDisplay()
        }
    private var lockOnChange = false
    /**
     * Becomes true only in stepValue when lockOnChange is set, and only resetOverride clears it
     * again.
     */
    private var locked = false

    var viewBinding: SetpointConfigurationBinding

    init {
        viewBinding = SetpointConfigurationBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, this, true)
    }

    private fun stepValue(increase: Boolean): Boolean {
        val offset = if(increase) step else -1 * step
        val oldValue = _value
        if(oldValue != null && offset != 0f) {
            // For example, 34.8 plus a step of 0.5 is 35.3, which is clamped to 35. A further
            // press yields 35 again, equal to the old value, so the listener is not called.
            _value = max(min(oldValue + offset, maxValue), minValue)
            if(oldValue != _value) {
                updateDisplay()
                // The lock is set before the listener runs, so any setValue arriving during or
                // after that call is dropped.
                if(lockOnChange) locked = true
                listener?.onValueChanged()
                Logger.error(logTag, "setpoint was changed from $oldValue to $_value")
                return true
            }
        } else {
            // A null value or a zero step only refreshes the text and never notifies the listener.
            updateDisplay()
        }
        return false
    }

    private fun updateDisplay() {
        when(setpointType) {
            TEMPERATURE -> viewBinding.setpointValue.text = TemperatureFormatter.format(_value, true, 0.3f)
            LEVEL -> viewBinding.setpointValue.text = _value.toString()
            SETTING -> viewBinding.setpointValue.text = text.uppercase()
            else -> {}
        }
        // With a null value the button alphas keep whatever they were last set to; only alpha
        // changes, the buttons stay enabled.
        _value?.let {
            viewBinding.btnMinus.alpha = if(it <= minValue) 0.3f else 1f
            viewBinding.btnPlus.alpha = if(it >= maxValue) 0.3f else 1f
        }
    }

    /**
     * When bindButtons is false, the hold bindings are still installed and both buttons are then
     * disabled, so a later enableButtons makes them work.
     */
    fun configure(facilityModuleConfig: FacilityModuleSelector, changeListener: SetpointChangeListener? = null, lockOnChange: Boolean = false, bindButtons: Boolean = true) {
        setpointType = facilityModuleConfig.setpointType
        minValue = facilityModuleConfig.minValue
        maxValue = facilityModuleConfig.maxValue
        step = facilityModuleConfig.step
        this.listener = changeListener

        HoldRepeatBinder.bind(viewBinding.btnMinus, _decrementTemperature, listener)
        HoldRepeatBinder.bind(viewBinding.btnPlus, _incrementTemperature, listener)
        this.lockOnChange = lockOnChange
        if(!bindButtons) {
            disableButtons()
        }
    }

    /**
     * Only clears the lock so that incoming values apply again; it restores no value.
     */
    fun resetOverride() {
        locked = false
    }

    fun setValue(newValue: Float?) {
        // While locked, an incoming value is discarded, not queued.
        if(!locked) {
            _value = newValue
            updateDisplay()
        }
    }

    fun enableButtons() {
        ViewUtils.setViewsEnabled(true, viewBinding.btnMinus, viewBinding.btnPlus)
    }

    fun disableButtons() {
        ViewUtils.setViewsEnabled(false, viewBinding.btnMinus, viewBinding.btnPlus)
    }
}

package com.elvafen.android.mobildialog3.utils

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elvafen.android.mobildialog3.R
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.OperationMode
import com.elvafen.remotecontrol.model.app.FacilityModule
import kotlin.math.max
import kotlin.math.min

/**
 * Utility class for color operations and temperature-based color mapping.
 */
object ColorUtil {

    /**
     * Returns the appropriate color for a temperature value.
     *
     * @param temperature The temperature value or special constants:
     * -1000f: Off
     * -1001f: uses the main color
     * -1002f: Ventilation (uses light green)
     * @param context Context to get color resources, defaults to application context
     * @return Appropriate color based on temperature
     */
    fun getTemperatureColor(temperature: Float?, context: Context = BaseApplication.context): Int =
        when (temperature) {
            -1001f -> ContextCompat.getColor(context, R.color.mainColor)
            // A null temperature is treated the same as the -1000f "off" flag.
            null, -1000f -> ContextCompat.getColor(context, R.color.grayBackgroundModeOff) // Off
            -1002f -> ContextCompat.getColor(context, R.color.lightGreenVentilation) // Ventilation
            else -> {
                // Map temperature to color resource (10°C to 30°C range)
                val index = ((max(10f, min(30f, temperature)) - 10) * 2).toInt()
                // The clamp to 10..30 and doubling give half-degree steps, indices 0..40. For
                // example, 20.5 gives (20.5 - 10) * 2 = 21, and 20.7 gives 21.4, truncated to 21.
                // Anything below 10, including negative values other than the flags, maps to 0. A
                // missing or non-color entry yields 0.
                temperatureColors.getColor(index, 0)
            }
        }

    /**
     * Gets appropriate text color for temperature display based on value.
     *
     * @param temperature The temperature value
     * @param context Context to get color resources
     * @return White or dark text color based on background brightness
     */
    fun getTemperatureTextColor(temperature: Float?, context: Context = BaseApplication.context): Int =
        when {
            temperature == null -> ContextCompat.getColor(context, R.color.textDarkGreyTwo)
            temperature == -1000f -> ContextCompat.getColor(context, R.color.textDarkGreyTwo)
            // The range 14.5..27.5 inclusive keeps dark text. The -1001f and -1002f flags are
            // below 14.5, so they get white.
            temperature < 14.5 || temperature > 27.5 -> ContextCompat.getColor(context, R.color.white)
            else -> ContextCompat.getColor(context, R.color.textDarkGreyTwo)
        }

    /**
     * Returns the appropriate text color for temperature values displayed on a green background.
     *
     * @param temperature The temperature value
     * @param context Context to get color resources
     * @return Appropriate text color for green backgrounds
     */
    fun getSetpointTextColorOnGreen(temperature: Float?, context: Context): Int {
        // A null temperature is handled before the when so the comparisons below work on a
        // non-null Float.
        if (temperature == null) {
            return ContextCompat.getColor(context, R.color.greenDark)
        }

        return when {
            temperature == -1001f -> ContextCompat.getColor(context, R.color.greenDark)
            temperature == -1000f -> ContextCompat.getColor(context, R.color.greenDark) // Off
            // -1002f is not matched above and falls below 14.5, so it gets white.
            temperature < 14.5 || temperature > 27.5 -> ContextCompat.getColor(context, R.color.white)
            else -> ContextCompat.getColor(context, R.color.greenDark)
        }
    }

    /**
     * Returns the shadow drawable for a given temperature.
     *
     * @param temperature The temperature value or -1000f for off
     * @param context Context to get drawable resources, defaults to application context
     * @return Drawable for the appropriate shadow effect
     */
    fun getShadowDrawable(temperature: Float, context: Context = BaseApplication.context): Drawable? {
        // The -1000f check must stay first, because -1000 is also below 12 and would otherwise
        // select the dark shadow.
        return when {
            temperature == -1000f -> ContextCompat.getDrawable(context, R.drawable.dashboard_shadow_very_bright)
            // Dark is used outside 12..29.5, medium outside 16..27, and bright inside it. For
            // example, 14 gives medium and 20 gives bright.
            temperature < 12 || temperature > 29.5 -> ContextCompat.getDrawable(context, R.drawable.dashboard_shadow_dark)
            temperature < 16 || temperature > 27 -> ContextCompat.getDrawable(context, R.drawable.dashboard_shadow_medium)
            else -> ContextCompat.getDrawable(context, R.drawable.dashboard_shadow_bright)
        }
    }

    // =========================
    // Module-based color methods
    // =========================

    /**
     * Returns the appropriate background color for a facility module based on its state.
     * Combines module type logic with temperature value mapping.
     *
     * @param facilityModule The facility module
     * @param currentTemperature The current temperature setting
     * @param mode Optional operation mode
     * @return Appropriate background color for the module
     */
    fun getModuleColor(
        facilityModule: FacilityModule,
        currentTemperature: Float?,
        mode: OperationMode? = null
    ): Int =
        when (facilityModule.type) {
            // Zone-like modules use the shared temperature scale and its special flags.
            FacilityModuleType.ROOM,
            FacilityModuleType.MULTIMATIC_HEATING_ZONE,
            FacilityModuleType.MULTIMATIC_COOLING_ZONE,
            FacilityModuleType.SENSO_HEATING_ZONE,
            FacilityModuleType.SENSO_COOLING_ZONE -> getTemperatureColor(currentTemperature)

            FacilityModuleType.DHW,
            FacilityModuleType.CIRCULATION -> {
                // Shows as off only when both temperature and mode are absent. Either one alone
                // selects the main color.
                if (currentTemperature == null && mode == null) {
                    ContextCompat.getColor(BaseApplication.context, R.color.grayBackgroundModeOff)
                } else {
                    ContextCompat.getColor(BaseApplication.context, R.color.mainColor)
                }
            }

            FacilityModuleType.VENTILATION -> {
                // If timeProgram is null, the right side is null, so a null temperature also
                // counts as a match and gets the main color.
                if (currentTemperature == facilityModule.timeProgram?.daySetpoint) {
                    ContextCompat.getColor(BaseApplication.context, R.color.mainColor)
                } else {
                    ContextCompat.getColor(BaseApplication.context, R.color.lightGreenVentilation)
                }
            }
        }

    /**
     * Returns the appropriate text color for a module based on its type and temperature.
     * Ensures good contrast against module background colors.
     *
     * @param facilityModule The facility module
     * @param currentTemperature The current temperature setting
     * @return Appropriate text color for the module
     */
    fun getModuleTextColor(
        facilityModule: FacilityModule,
        currentTemperature: Float?
    ): Int =
        when (facilityModule.type) {
            FacilityModuleType.ROOM,
            FacilityModuleType.MULTIMATIC_HEATING_ZONE,
            FacilityModuleType.MULTIMATIC_COOLING_ZONE,
            FacilityModuleType.SENSO_HEATING_ZONE,
            FacilityModuleType.SENSO_COOLING_ZONE -> getTemperatureTextColor(currentTemperature)

            FacilityModuleType.DHW,
            FacilityModuleType.CIRCULATION -> {
                // Only the temperature decides the text color here, because this method takes no
                // mode.
                if (currentTemperature == null) {
                    ContextCompat.getColor(BaseApplication.context, R.color.textDarkGreyTwo)
                } else {
                    ContextCompat.getColor(BaseApplication.context, R.color.white)
                }
            }

            FacilityModuleType.VENTILATION -> {
                ContextCompat.getColor(BaseApplication.context, R.color.white)
            }
        }

/**
 * Applies background color to a view, trying to use existing drawable first.
 * If no background drawable exists, sets the color resource as the background.
 *
 * @param view The view to apply background color to
 * @param colorResId Color resource ID to apply
 * @param context Context for resources
 */
fun applyBackgroundColor(view: View, colorResId: Int, context: Context = BaseApplication.context) {
    // With no background, the color resource id is set directly. Otherwise it is resolved to a
    // color int and tinted.
    val currentBackground = view.background
    if (currentBackground == null) {
        // No existing background, create new colored background
        view.setBackgroundResource(colorResId)
    } else {
        // Reuse existing background and just change its color
        tintDrawable(currentBackground, ContextCompat.getColor(context, colorResId))
    }
}

/**
 * Applies temperature-based background color to a view.
 * Reuses the existing background drawable if there is one.
 *
 * @param view The view to apply background color to
 * @param temperature Temperature value for color mapping
 * @param facilityModule Optional module for more specific color logic
 */
fun applyModuleBackground(view: View, temperature: Float?, facilityModule: FacilityModule? = null) {
    val currentBackground = view.background
    // A given module goes through getModuleColor with no mode. Without a module, the raw
    // temperature scale is used.
    val colorToApply = facilityModule?.let {
        getModuleColor(facilityModule, temperature)
    }
        ?: getTemperatureColor(temperature)

    // colorToApply is already a color int, so setBackgroundColor is used rather than a resource
    // id.
    if (currentBackground == null) {
        // No existing background, create new colored background
        view.setBackgroundColor(colorToApply)
    } else {
        // Reuse existing background drawable with new color
        tintDrawable(currentBackground, colorToApply)
    }
}

/**
 * Tints a drawable with the specified color.
 * Handles different drawable types appropriately.
 *
 * @param background The drawable to tint
 * @param color The color to apply
 */
fun tintDrawable(background: Drawable, color: Int) {
    // mutate() keeps drawables loaded from the same resource, which share state, from changing
    // together. Drawable types not listed are left unchanged.
    when (background) {
        is GradientDrawable -> {
            (background.mutate() as GradientDrawable).setColor(color)
        }

        is ShapeDrawable -> {
            (background.mutate() as ShapeDrawable).paint.color = color
        }

        is ColorDrawable -> {
            (background.mutate() as ColorDrawable).color = color
        }
        // Add other drawable types as needed
    }
}

    /**
     * Sets the text color of a TextView based on the given temperature.
     *
     * @param textView The TextView to apply the text color to
     * @param temperature The temperature value (or special flags like -1000f for off)
     */
    fun setTemperatureTextColor(textView: TextView, temperature: Float?) {
        // This uses the default application context.
        val textColor = getTemperatureTextColor(temperature)
        textView.setTextColor(textColor)
    }

    /**
     * Temperature colors array used internally by getTemperatureColor.
     */
    private val temperatureColors by lazy {
        // Obtained once on first use and then kept for the life of this object. The application
        // context must be available by then.
        BaseApplication.context.resources.obtainTypedArray(R.array.temperature)
    }
}

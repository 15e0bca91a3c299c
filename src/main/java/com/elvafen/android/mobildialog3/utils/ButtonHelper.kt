package com.elvafen.android.mobildialog3.utils

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import com.elvafen.android.mobildialog3.R

/**
 * Controls a button that is swapped for a rotating loading indicator while its request runs. The
 * indicator sits in the button's place and stays hidden until showLoading.
 */
class ButtonHelper(private val button: Button?, private val loadingIndicator: View) {

    private val rotationAnimation =
        AnimationUtils.loadAnimation(loadingIndicator.context, R.anim.anim_infinite_rotation_counterclock_fadein)

    /** Whether the button can be tapped. */
    var isEnabled: Boolean
        get() = button?.isEnabled ?: false
        set(enabled) {
            button?.isEnabled = enabled
        }

    /** Hides the button, so it can't be tapped again, and shows the rotating indicator instead. */
    fun showLoading() {
        button?.visibility = View.INVISIBLE
        loadingIndicator.visibility = View.VISIBLE
        loadingIndicator.startAnimation(rotationAnimation)
    }

    /** Marks the button as one that cancels (it is drawn in its activated state) or not. */
    fun setCancelMode(cancel: Boolean) {
        button?.isActivated = cancel
    }

    /** Whether the indicator is shown in the button's place. */
    fun isLoading() = loadingIndicator.visibility == View.VISIBLE

    /** Stops and hides the indicator and shows the button again. */
    fun hideLoading() {
        loadingIndicator.clearAnimation()
        loadingIndicator.visibility = View.GONE
        button?.visibility = View.VISIBLE
    }
}

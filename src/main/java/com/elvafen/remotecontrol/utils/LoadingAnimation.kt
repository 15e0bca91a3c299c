package com.elvafen.remotecontrol.utils

import android.view.View
import android.view.animation.AnimationUtils
import com.elvafen.android.mobildialog3.R

/**
 * Starts the endless rotation the waiting screens show on their loading image.
 */
object LoadingAnimation {

    fun start(view: View) {
        view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.anim_infinite_rotation))
    }
}

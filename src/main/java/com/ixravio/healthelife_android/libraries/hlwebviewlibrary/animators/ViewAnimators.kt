package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.animators

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

/** Bounces a view: it grows a little and settles back. */
class BouncingViewAnimator(private val view: View) {

    fun animate() {
        ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f, 1f))
            .setDuration(300).start()
    }
}

/** Flips a view once around its vertical axis. */
class FlippingViewAnimator(private val view: View) {

    fun animate() {
        ObjectAnimator.ofFloat(view, View.ROTATION_Y, 0f, 360f).setDuration(400).start()
    }
}

/** Shakes a view like a ringing bell. */
class RingingViewAnimator(private val view: View) {

    fun animate() {
        ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 20f, -20f, 12f, -12f, 0f).setDuration(500).start()
    }
}

package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.animators

import android.view.View

/** Duration unit of the visibility animators: show(1) animates for this many milliseconds. */
private const val DURATION_UNIT_MS = 250L

/**
 * Fades a view in or out. The visibility is set at once (a hidden view is GONE right away); only
 * the alpha of a shown view is animated, and a duration of 0 shows it at once.
 */
class FadeVisibilityAnimator(private val view: View) {

    fun show(duration: Int) {
        view.animate().cancel()
        view.visibility = View.VISIBLE
        if (duration == 0) {
            view.alpha = 1f
        } else {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(duration * DURATION_UNIT_MS)
        }
    }

    fun hide(duration: Int) {
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.GONE
    }
}

/**
 * Slides a view up into place or hides it, with the same rule as FadeVisibilityAnimator: the
 * visibility is set at once and only the translation of a shown view is animated.
 */
class SlideVisibilityAnimator(private val view: View) {

    fun show(duration: Int) {
        view.animate().cancel()
        view.visibility = View.VISIBLE
        if (duration == 0) {
            view.translationY = 0f
        } else {
            view.translationY = view.height.toFloat()
            view.animate().translationY(0f).setDuration(duration * DURATION_UNIT_MS)
        }
    }

    fun hide(duration: Int) {
        view.animate().cancel()
        view.translationY = 0f
        view.visibility = View.GONE
    }
}

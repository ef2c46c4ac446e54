package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.animators

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.transition.Transition
import android.transition.TransitionValues
import android.transition.Visibility
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.ixravio.healthelife_android.R
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.extensions.merge

/**
 * Visibility transition that scales views in on appear and out on disappear. minScale stays 0
 * unless set, so views then grow from nothing and shrink to nothing.
 */
class ScaleTransition : Visibility {

    private var minScale: Float = 0f

    constructor() {}

    /**
     * Sets the value of the start or end `View` scale
     * to be the 'minimum' scale when applying this
     * transition, combined with the `View`'s default scale.
     *
     * @param minScale The start/end scale to be applied to views. Must be a positive floating-point
     * number or 0.
     * @see setMinScale
     */
    constructor(minScale: Float) {
        setMinScale(minScale)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.Scale)
        // When the attribute is unset, the current minScale of 0 is kept.
        setMinScale(attributes.getFloat(R.styleable.Scale_minScale, minScale))
        // The TypedArray must be recycled once the value is read.
        attributes.recycle()
    }

    @SuppressWarnings("unchecked")
    private fun captureScale(values: TransitionValues) {
        values.values?.let { values.values!![PROPNAME_SCALE_X] = values.view?.scaleX }
        values.values?.let { values.values!![PROPNAME_SCALE_Y] = values.view?.scaleY }
    }

    /**
     * Sets a value of the start or end `View` scale
     * to be the 'minimum' scale when applying this
     * transition, combined with the `View`'s default scale.
     *
     * @param minScale The start/end scale to be applied to views. Must be a positive floating-point
     * number or 0, where `1` means 'original scale'.
     */
    private fun setMinScale(minScale: Float) {
        // Zero is allowed. Negative values are rejected here, in both the code and XML
        // constructors.
        if (minScale < 0) {
            throw IllegalArgumentException("minScale cannot be negative")
        }
        this.minScale = minScale
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        // Super must run first: Visibility records the visibility state it uses to pick onAppear
        // or onDisappear, and the scale keys go into the same map.
        super.captureEndValues(transitionValues)
        captureScale(transitionValues)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        captureScale(transitionValues)
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Grows from minScale to full size. With minScale 0.5 and a view scaleX of 2, scaleX
        // animates from 1 to 2.
        return createAnimation(view, minScale, 1f, startValues)
    }

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Shrinks from full size to minScale. Start values are passed here too, since they hold
        // the scale captured before the change.
        return createAnimation(view, 1f, minScale, startValues)
    }

    private fun createAnimation(
        view: View,
        startScale: Float,
        endScale: Float,
        values: TransitionValues?
    ): Animator? {
        // Null means no animator is run. For example, a minScale of 1 makes both appear and
        // disappear no-ops.
        if (startScale == endScale) {
            return null
        }
        val scaleX = view.scaleX
        val scaleY = view.scaleY
        // Targets are relative to the view's scale when the animator is built, not to an absolute
        // scale of 1.
        var startScaleX = startScale * scaleX
        var startScaleY = startScale * scaleY
        val endScaleX = endScale * scaleX
        val endScaleY = endScale * scaleY

        // Optimization: get the savedState scale value that we obtained through
        // captureStartValues().  This gets the scale property set by the view
        // in its current state at the start of the transition. We can use this value
        // as our scaleX/Y unless it is different from the current scale property
        // at the time we begin running the transition now. In that case,
        // someone else must be manipulating the scale properties and the
        // transition will be unstable if we use the scale property values
        // captured earlier. Therefore, we simply use the current scale values
        // in that case.
        val savedScaleX: Float? = values?.values?.get(PROPNAME_SCALE_X) as Float?
        val savedScaleY: Float? = values?.values?.get(PROPNAME_SCALE_Y) as Float?
        if (savedScaleX != null && savedScaleX != scaleX) {
            startScaleX = savedScaleX
        }
        if (savedScaleY != null && savedScaleY != scaleY) {
            startScaleY = savedScaleY
        }

        // Restore the view's original scale once the transition has ended.
        addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {}

            // Puts back the scale read when this animator was built, so a view shrunk on disappear
            // is full size if shown again. Each call adds one listener, and it removes itself
            // after the first end.
            override fun onTransitionEnd(transition: Transition) {
                view.scaleX = scaleX
                view.scaleY = scaleY
                transition.removeListener(this)
            }

            override fun onTransitionCancel(transition: Transition) {}

            override fun onTransitionPause(transition: Transition) {}

            override fun onTransitionResume(transition: Transition) {}
        })
        val scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, startScaleX, endScaleX)
        val scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, startScaleY, endScaleY)
        return scaleXAnimator.merge(scaleYAnimator)
    }

    companion object {
        /**
         * Key format follows the package:transition:property style used in the TransitionValues
         * map, and must not clash with other transitions' keys.
         */
        const val PROPNAME_SCALE_X: String = "app:scale:scaleX"
        const val PROPNAME_SCALE_Y: String = "app:scale:scaleY"
    }

}

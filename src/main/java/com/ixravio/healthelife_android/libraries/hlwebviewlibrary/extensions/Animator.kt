@file:JvmName("AnimatorExtension")

package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.extensions

import android.animation.Animator
import android.animation.AnimatorSet

/**
 * Returns an AnimatorSet that plays this animator and the other one together.
 */
fun Animator.merge(other: Animator): Animator = AnimatorSet().apply { playTogether(this@merge, other) }

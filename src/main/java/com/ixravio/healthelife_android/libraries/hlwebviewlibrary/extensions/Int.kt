@file:JvmName("IntExtension")

package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.extensions

import androidx.core.graphics.ColorUtils

/**
 * Returns this colour with alpha 0x66 (40%), translucent enough to highlight text over it.
 */
fun Int.getHighlightColor(): Int = ColorUtils.setAlphaComponent(this, 0x66)

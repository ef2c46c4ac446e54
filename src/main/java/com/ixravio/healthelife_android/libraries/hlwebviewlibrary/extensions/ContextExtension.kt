@file:JvmName("ContextExtension")

package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.extensions

import android.content.Context
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.annotation.IntegerRes

/**
 * Returns the dimension value for a given resource id.
 *
 * @param dimen the id of the dimension resource
 */
@Dimension
inline fun Context.getDimensionPixelSize(@DimenRes dimen: Int): Int {
    // Converts to whole pixels, and any non-zero size gives at least 1 pixel.
    return this.resources.getDimensionPixelSize(dimen)
}

/**
 * Returns the integer value for a given resource id.
 *
 * @param resourceId the id of the integer resource
 */
fun Context.getInteger(@IntegerRes resourceId: Int): Int {
    return resources.getInteger(resourceId)
}

/**
 * Returns the locale for this context as a language-country, lower case String.
 *
 * @return the locale of this context
 */
@Suppress("DEPRECATION")
fun Context.getLocale(): String = resources.configuration.locale.run { "$language-$country" }.toLowerCase()

/**
 * Returns an integer resource as a long value.
 */
inline fun Context.getLong(@IntegerRes resourceId: Int): Long {
    // The value comes from an integer resource, so it stays within Int range.
    return getInteger(resourceId).toLong()
}

package com.ixravio.healthelife_android.model

import com.google.gson.annotations.Expose
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * A site's brand colours as "#RRGGBB"; null or empty uses the app's own.
 */
@Parcelize
data class Theme(
    @Expose
    var primaryColor: String? = null,
    @Expose
    var accentColor: String? = null
) : Parcelable

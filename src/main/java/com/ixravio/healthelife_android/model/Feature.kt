/*
 * One entry of a site's feature list, matched by name in HLWebViewUtil.
 */
package com.ixravio.healthelife_android.model

import com.google.gson.annotations.Expose
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class Feature(
    @Expose
    var name: String = ""
) : Parcelable

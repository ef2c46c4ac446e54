package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A menu item: a uri to open (on the site unless isRemote) or child items.
 */
@Parcelize
data class MobileSiteDefNavItem(
    val title: String = "",
    val uri: String? = null,
    val isRemote: Boolean = false,
    val childItems: ArrayList<MobileSiteDefNavItem>? = null
) : Parcelable

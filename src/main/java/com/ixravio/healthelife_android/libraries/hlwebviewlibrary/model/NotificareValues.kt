package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A notification group: its title, unread count and the site path it opens.
 */
@Parcelize
data class NotificareValues(
    val title: String? = null,
    val notificationCount: Int? = null,
    val pathToRedirectTo: String? = null
) : Parcelable

package com.ixravio.healthelife_android.model

import com.google.gson.annotations.Expose
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

/**
 * A local notification: title, message, shown `delay` days from now at `hour`, opening `urlPath`.
 */
@Parcelize
data class ChallengeNotificationModel(
    @Expose
    var title: String = "",
    @Expose
    var message: String = "",
    @Expose
    var delay: Int = 0,
    @Expose
    var hour: Int = 0,
    @Expose
    var urlPath: String = ""
) : Parcelable

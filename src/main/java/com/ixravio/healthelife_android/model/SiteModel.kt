/*
 * Holds one site's configuration as a Parcelable value whose fields are all marked for Gson, with
 * a no-argument constructor for defaults and an ordering by name.
 */
package com.ixravio.healthelife_android.model

import com.google.gson.annotations.Expose
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class SiteModel (
    @Expose
    var name: String,
    @Expose
    var bundleId: String,
    @Expose
    var orgSlug: String,
    @Expose
    var portalUrl: String?,
    @Expose
    var baseUrl: String,
    @Expose
    var realmId: String?,
    @Expose
    var idpUrl: String?,
    @Expose
    var zonePrefix: String?,
    @Expose
    var region: String?,
    @Expose
    var storeId: Int?,
    @Expose
    var features: List<Feature>?,
    @Expose
    var onboardingUrl: String?,
    @Expose
    var isMasterSite: Boolean,
    @Expose
    var reviewPromptDelay: Int,
    @Expose
    var genericNotification: GenericNotificationModel?,
    @Expose
    var trackerNotification: TrackersNotificationModel?,
    @Expose
    var theme: Theme?,
    @Expose
    var challengeNotification: ChallengeNotificationModel?,
    @Expose
    var tokenUrl: String?,
    @Expose
    var isProdTest: Boolean?
) : Parcelable, Comparable<SiteModel> {

    /**
     * Gives every string, including the nullable ones, the empty string, sets storeId to 0 and
     * reviewPromptDelay to 45, and leaves features, theme and the notification models null.
     */
    constructor() : this("", "", "", "", "", "", "",
        "", "", 0, null, "",
        false, 45,
        null, null, null, null, "", false)

    /**
     * Compares only by name, case-sensitively, so "Zeta" sorts before "alpha". Two sites with
     * equal names compare as 0 even when equals differs.
     */
    override fun compareTo(other: SiteModel): Int =
        this.name.compareTo(other.name)

}

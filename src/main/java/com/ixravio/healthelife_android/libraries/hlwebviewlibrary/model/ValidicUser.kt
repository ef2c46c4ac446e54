/*
 * Validic org, user id and mobile access token, each defaulting to empty.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model

data class ValidicUser(
    val validicOrg: String = "",
    val validicUserId: String = "",
    val validicMobileAccessToken: String = ""
)

package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model

/**
 * Body of the consumer push registration (and its answer).
 */
data class PushNotificationRegistration(
    val site: String = "",
    val language: String = "",
    val platform: String = "",
    val token: String = "",
    val applicationId: String = ""
)

/*
 * Answer holding the notification groups, with the list empty by default.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model

data class NotificareResponse(
    val notificareValues: ArrayList<NotificareValues> = ArrayList()
)

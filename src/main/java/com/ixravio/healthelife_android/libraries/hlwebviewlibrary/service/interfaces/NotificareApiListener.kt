/*
 * Callback for the notification groups request: the response on success, otherwise a failure with
 * no details.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.NotificareResponse

interface NotificareApiListener {
    fun onNotificareCallSuccess(notificareResponse: NotificareResponse)
    fun onNotificareCallFailure()
}

/*
 * Handles the asynchronous Retrofit outcome of a consumer push-notification registration: a
 * 200–204 reply sets the shared HLBaseWebViewClient.deviceRegisteredPushNotifications flag and
 * logs a "registered" push action, while any other reply or a transport failure logs a
 * "push"/"error" action carrying an hl_error message.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.api.callbacks

import android.content.Context

import com.ixravio.healthelife_android.libraries.hlcommonslib.util.Logger
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.PushNotificationRegistration
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.webclients.HLBaseWebViewClient

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConsumerPushRegisterCallback(context: Context) : Callback<PushNotificationRegistration> {
    var logger = Logger()

    override fun onFailure(call: Call<PushNotificationRegistration>, t: Throwable) {
        val errorData: MutableMap<String, Any> = HashMap()

        // Falls back to fixed text when the throwable has no message, so the error map always
        // holds a non-null value.
        errorData["hl_error"] = t.message ?: "Consumer push notification registration failed: Throwable or message was null."
        logger.logUserAction("push", "error", errorData)
    }

    override fun onResponse(call: Call<PushNotificationRegistration>, response: Response<PushNotificationRegistration>) {
        // The range is inclusive, so 204 counts as success; for example 201 sets the flag, while
        // 205 or any 3xx code is logged as an error.
        if (response.code() in 200..204) {
            HLBaseWebViewClient.deviceRegisteredPushNotifications = true
            logger.logUserAction("push", "registered", null)
        } else {
            val errorData: MutableMap<String, Any> = HashMap()

            errorData["hl_error"] = response.message()
            logger.logUserAction("push", "error", errorData)
        }
    }

}

/*
 * Retrofit callback for the portal push registration. Success sets HLBaseWebViewClient's
 * registered flag and logs it. A failure or a non-2xx answer logs a push error, with the message
 * under hl_error.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.api.callbacks

import android.content.Context

import com.ixravio.healthelife_android.libraries.hlcommonslib.util.Logger
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.webclients.HLBaseWebViewClient

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PortalPushRegisterCallback(context: Context) : Callback<ResponseBody> {
    var logger = Logger()

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        val errorData: MutableMap<String, Any> = HashMap()
        // The map takes no null values, so a missing message is replaced by a fixed text.
        errorData["hl_error"] = t.message ?: "Portal push notification registration failed: Throwable or message was null."
        logger.logUserAction("push", "error", errorData)
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            // isSuccessful means a 2xx code, so an answer such as 404 goes to the error branch
            // with its status message.
            HLBaseWebViewClient.deviceRegisteredPushNotifications = true
            logger.logUserAction("push", "registered", null)
        } else {
            val errorData: MutableMap<String, Any> = HashMap()
            errorData["hl_error"] = response.message()
            logger.logUserAction("push", "error", errorData)
        }
    }
}

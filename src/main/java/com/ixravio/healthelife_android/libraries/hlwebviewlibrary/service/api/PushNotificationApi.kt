package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.api

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.PushNotificationRegistration

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Push registration: consumer registration on the HL mobile server, portal registration on the
 * full URL that the activity builds (given as base URL, so the path is ".").
 */
interface PushNotificationApi {

    @POST("push/registrations")
    fun registerPushNotifications(@Body registration: PushNotificationRegistration): Call<PushNotificationRegistration>

    @GET(".")
    fun getPushNotificationRegistrationResponse(): Call<ResponseBody>
}

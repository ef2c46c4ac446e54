/*
 * Builds a Retrofit API for the site's mobile endpoints, rooted at the scheme, host and port of
 * the saved base web URL and sending the saved session cookie as a Cookie header. Each public call
 * method enqueues one request through enqueue, which sends a 2xx response with a body to a success
 * lambda and any other outcome, except a cancelled call, to a failure lambda. Success lambdas
 * first save results in HLSharePreference or set HLBaseWebViewActivity flags, then notify the
 * context, which hears back only if it implements the matching listener interface. The Call is
 * returned so the caller can cancel it; the portal features fetch instead runs in an IO coroutine
 * through SimpleHttpClient.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util

import android.content.Context

import com.google.gson.Gson
import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.ChallengesModel
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.EAFNav
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.MobileSiteDefNav
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.NotificareResponse
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.PHAModel
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.ValidicUser
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.HLBaseWebViewActivity
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.RetrofitClient
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.SimpleHttpClient
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.EAFNavApiListener
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.MobileSiteDefApiListener
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.NotificareApiListener
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.ValidicUserListener
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces.WellnessTokenServiceListener

import java.net.URI
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

/**
 * Calls the site's mobile APIs with the session cookie, saves what later screens read and reports
 * to the listener interfaces that the calling context implements (on the main thread).
 */
object HLServiceUtil {

    /**
     * Leading slashes make Retrofit resolve these paths from the host root, so the API never
     * depends on the path of the saved base URL.
     */
    const val EAF_NAV_PATH = "/mobile/api/eaf-nav"
    const val NOTIFICATIONS_PATH = "/mobile/api/notifications"
    const val SITE_DEFINITION_PATH = "/mobile/api/site-definition"
    const val VALIDIC_USER_PATH = "/mobile/api/validic-user"
    const val SESSION_TOKENS_PATH = "/mobile/api/wellness/session-tokens"
    const val CHALLENGES_PATH = "/mobile/api/wellness/challenges"
    const val PHA_PATH = "/mobile/api/wellness/pha"
    const val PORTAL_FEATURES_PATH = "/mobile/api/portal-features"

    /**
     * Retrofit builds the implementation; the header parameters are set per request by the public
     * methods below.
     */
    private interface SiteApi {
        @GET(EAF_NAV_PATH)
        fun eafNav(): Call<EAFNav>

        @GET(NOTIFICATIONS_PATH)
        fun notifications(): Call<NotificareResponse>

        @GET(SITE_DEFINITION_PATH)
        fun mobileSiteDef(): Call<MobileSiteDefNav>

        @GET(VALIDIC_USER_PATH)
        fun validicUser(): Call<ValidicUser>

        @GET(SESSION_TOKENS_PATH)
        fun sessionTokens(@Header("X-CSRF-Token") csrfToken: String): Call<HashMap<String, String>>

        /**
         * When authorization is null, Retrofit leaves the Authorization header out, so the request
         * goes with the cookie alone.
         */
        @GET(CHALLENGES_PATH)
        fun challenges(@Header("Authorization") authorization: String?): Call<ChallengesModel>

        @GET(PHA_PATH)
        fun pha(@Header("Authorization") authorization: String?): Call<PHAModel>
    }

    /**
     * One Gson instance serialises every model that is saved to preferences.
     */
    private val gson = Gson()

    /** Scheme, host and port of the URL, without a trailing slash. */
    @JvmStatic
    fun removePathFromBaseURL(url: String): String {
        val uri = URI(url)
        return uri.scheme + "://" + uri.host + (if (uri.port == -1) "" else ":" + uri.port)
    }

    /**
     * Base URL and cookie are read at call time, so a cookie saved by
     * HLBaseWebViewClient.onPageFinished is used by the next call. The appended slash is needed
     * because Retrofit rejects a base URL that does not end in one.
     */
    private fun siteApi(ctx: Context): SiteApi =
        RetrofitClient.getRetrofitInstance(
            removePathFromBaseURL(HLSharePreference.getBaseWebUrl(ctx)) + "/",
            mapOf("Cookie" to HLSharePreference.getSessionCookie(ctx))
        ).create(SiteApi::class.java)

    /** Enqueues the call: success with a 2xx body, failure otherwise (nothing once cancelled). */
    private fun <T> enqueue(call: Call<T>, success: (T) -> Unit, failure: () -> Unit): Call<T> {
        // Asynchronous: the request runs on Retrofit's executor, and the callback fires later.
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // A 2xx response with no body, such as 204, counts as a failure, so success
                // lambdas never receive null.
                if (response.isSuccessful && body != null) success(body) else failure()
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // A call cancelled through the returned Call reaches neither lambda.
                if (!call.isCanceled) failure()
            }
        })
        return call
    }

    @JvmStatic
    fun callEAFNavApi(ctx: Context): Call<EAFNav> = enqueue(siteApi(ctx).eafNav(), {
        // Only the two nav lists are saved, each as its own JSON string, before the listener is
        // told, so a listener that reads preferences sees the new values.
        HLSharePreference.setPrimaryNavItems(gson.toJson(it.primaryNavItems), ctx)
        HLSharePreference.setProfileNavItems(gson.toJson(it.profileNavItems), ctx)
        (ctx as? EAFNavApiListener)?.onEAFServiceCallSuccess(it)
    }, { (ctx as? EAFNavApiListener)?.onEAFServiceCallFailure() })

    @JvmStatic
    fun callNotificareApi(ctx: Context): Call<NotificareResponse> = enqueue(siteApi(ctx).notifications(),
        { (ctx as? NotificareApiListener)?.onNotificareCallSuccess(it) },
        { (ctx as? NotificareApiListener)?.onNotificareCallFailure() })

    @JvmStatic
    fun callMobileSiteDefApi(ctx: Context): Call<MobileSiteDefNav> = enqueue(siteApi(ctx).mobileSiteDef(), {
        // The whole model is saved as JSON; HLWebViewUtil.getMobileSiteDef parses it back into
        // MobileSiteDefNav. A null logoUrl is saved as an empty string.
        HLSharePreference.setMobileSiteDef(gson.toJson(it), ctx)
        HLSharePreference.setMobileSiteDefLogoUrl(it.logoUrl ?: "", ctx)
        (ctx as? MobileSiteDefApiListener)?.onMobileSiteDefApiCallSuccess(it)
    }, { (ctx as? MobileSiteDefApiListener)?.onMobileSiteDefApiCallFailure() })

    @JvmStatic
    fun callValidicUserApi(ctx: Context): Call<ValidicUser> = enqueue(siteApi(ctx).validicUser(),
        { (ctx as? ValidicUserListener)?.onValidicUserServiceCallSuccess(it) },
        { (ctx as? ValidicUserListener)?.onValidicUserServiceCallFailure() })

    /** The token comes from evaluateJavascript, so it may still be a quoted JSON string. */
    @JvmStatic
    fun callWellnessTokensServiceApi(ctx: Context, csrfToken: String): Call<HashMap<String, String>> =
        enqueue(siteApi(ctx).sessionTokens(csrfToken.removeSurrounding("\"")), {
            // The flag is set only on success. On failure the empty lambda calls no listener and
            // leaves the flag as it was. csrfToken loses one pair of surrounding quotes only when
            // it has one at both ends, so the quoted "abc" becomes abc and a bare abc is
            // unchanged.
            HLBaseWebViewActivity.hasCalledWellnessSessionTokensApi = true
            (ctx as? WellnessTokenServiceListener)?.onSessionTokensApiCallSuccess(it)
        }, {})

    /** [key] names the token in the session-tokens map; the path is fixed. */
    @JvmStatic
    fun callChallengesAPi(ctx: Context, key: String, token: String?): Call<ChallengesModel> =
        enqueue(siteApi(ctx).challenges(token?.let { "Bearer $it" }), {
            // A null token sends no Authorization header; otherwise "Bearer " is prefixed. The
            // listener gets true on success, after the flag is set, and false on failure, with the
            // flag left unchanged. key does not reach the request.
            HLBaseWebViewActivity.hasCalledChallengesApi = true
            (ctx as? WellnessTokenServiceListener)?.onChallengesApiCallSuccess(true)
        }, { (ctx as? WellnessTokenServiceListener)?.onChallengesApiCallSuccess(false) })

    @JvmStatic
    fun callPHAAPi(ctx: Context, key: String, token: String?): Call<PHAModel> =
        enqueue(siteApi(ctx).pha(token?.let { "Bearer $it" }), {
            // Same pattern as the challenges call, using the PHA flag and the PHA callback.
            HLBaseWebViewActivity.hasCalledPhaApi = true
            (ctx as? WellnessTokenServiceListener)?.onPHAApiCallSuccess(true)
        }, { (ctx as? WellnessTokenServiceListener)?.onPHAApiCallSuccess(false) })

    /** Fetches the portal's feature list off the main thread and saves it as received. */
    @JvmStatic
    fun initializePortalFeaturesRepository(ctx: Context): Job = CoroutineScope(Dispatchers.IO).launch {
        // Each call creates its own scope on Dispatchers.IO, so the returned Job is the only
        // handle for waiting on or cancelling the fetch.
        val url = removePathFromBaseURL(HLSharePreference.getBaseWebUrl(ctx)) + PORTAL_FEATURES_PATH
        // The cookie is sent by hand here because this fetch does not go through Retrofit.
        val result = SimpleHttpClient.sendGet(ctx, url, mapOf("Cookie" to HLSharePreference.getSessionCookie(ctx)))
        // string() reads the whole body once. The raw text is saved only when both response and
        // body are present, so on failure nothing is saved and the previous value stays.
        result.response?.body?.string()?.let { HLSharePreference.setPortalFeatures(it, ctx) }
    }
}

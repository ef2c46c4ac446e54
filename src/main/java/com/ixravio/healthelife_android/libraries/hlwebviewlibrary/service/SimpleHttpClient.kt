package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service

import android.content.Context

import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.HLCookieUtil
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.NRLogger
import com.newrelic.agent.android.instrumentation.Instrumented

import java.util.ArrayList
import java.util.Vector
import java.util.concurrent.TimeUnit

import kotlin.Pair
import kotlin.Triple

import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * A simple convenience wrapper for an HTTP client. It:
 *  1) Checks the session cookie before performing a request
 *  2) Provides a standard wrapper class for response data
 *  3) Provides a way to return dummy data for responses so that
 *      unit tests can be written against it
 */
@Instrumented
object SimpleHttpClient {

    /**
     * Shared by the connect, read and write timeouts of the production client; the loopback
     * clients built below do not set it.
     */
    private const val CONNECTION_TIMEOUT_SECONDS = 60

    /**
     * A var so the setLoopbackClient variants can swap it. Every later request goes through the
     * replacement, including the session check.
     */
    private var httpClient: OkHttpClient = createHttpClient()

    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(CONNECTION_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(CONNECTION_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(CONNECTION_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .build()
    }

    /**
     * Sends the request only after the session check passes. The response is returned only when
     * its status maps to SUCCESS.
     */
    private fun executeRequest(context: Context, request: Request, stringToRedactFromLogging: String?): HttpResult {
        var response: Response? = null
        var status: CompletionStatus

        try {
            // On failure the request is never sent. The result then carries NETWORK_ERROR or
            // SESSION_EXPIRED with a null response.
            status = checkSessionCookie(context)

            if(status == CompletionStatus.SUCCESS) {
                val httpResponse = httpClient.newCall(request).execute()
                status = CompletionStatus.fromHttpStatus(httpResponse.code)

                if(status == CompletionStatus.SUCCESS) {
                    // For any non-SUCCESS status, callers get a null response even though the
                    // server answered; that response is closed once logged.
                    response = httpResponse
                }

                // Logged for every completed call, successful or not, with the redaction string
                // passed through.
                NRLogger.log(httpResponse, stringToRedactFromLogging)
                if (response == null) httpResponse.close()
            }
        } catch (ex: Throwable) {
            // Catches Throwable, not just IOException, so any failure in execute or logging
            // becomes a status instead of propagating.
            status = CompletionStatus.fromNetworkThrowable(ex)
            NRLogger.log(request, ex, stringToRedactFromLogging)
        }

        return HttpResult(status, response)
    }

    /**
     * Class to hold the result of an HTTP operation
     */
    class HttpResult(val completionStatus: CompletionStatus, val response: Response?)

    /**
     * Checks the session cookie by requesting its value as a URL. Returns SUCCESS or
     * NETWORK_ERROR as reported, any other outcome as SESSION_EXPIRED.
     */
    fun checkSessionCookie(context: Context, sessionCookieOverride: String? = null): CompletionStatus {
        var completionStatus: CompletionStatus

        try {
            // The stored cookie is read only when the override is null. An empty override is still
            // used and yields SESSION_EXPIRED.
            var sessionCookie: String? = sessionCookieOverride
            if (sessionCookie == null) {
                sessionCookie = HLSharePreference.getSessionCookie(context)
            }

            if (sessionCookie != null && sessionCookie.isNotEmpty()) {
                // The cookie's value is requested as the URL.
                val url: String = HLCookieUtil.getCookieValue(sessionCookie)
                val request: Request = Request.Builder()
                    .url(url)
                    .build()
                // Uses the same httpClient, so a loopback client also answers this check before
                // the real request.
                val response = httpClient.newCall(request).execute()

                completionStatus = response.use { CompletionStatus.fromHttpStatus(it.code) }
            } else {
                completionStatus = CompletionStatus.SESSION_EXPIRED
            }

        } catch (ex: Throwable) {
            completionStatus = CompletionStatus.fromNetworkThrowable(ex)
        }

        /**
         * Collapses every status except SUCCESS and NETWORK_ERROR into SESSION_EXPIRED. Callers
         * therefore see only these three values from here.
         */
        return if(completionStatus != CompletionStatus.SUCCESS && completionStatus != CompletionStatus.NETWORK_ERROR) {
            CompletionStatus.SESSION_EXPIRED
        } else {
            completionStatus
        }
    }

    /**
     * Executes an HTTP GET operation. Note that this function is synchronous.
     *
     * @param url                       Url to get
     * @param headers                   Optional headers to use for the request
     * @param stringToRedactFromLogging Optional string to exclude from logging
     * @return HttpResult from the operation
     */
    fun sendGet(context: Context, url: String, headers: Map<String, String>? = null,
                stringToRedactFromLogging: String? = null): HttpResult {

        // An invalid URL makes OkHttp throw here, outside executeRequest's try, so the exception
        // reaches the caller.
        val request = Request.Builder()
            .url(url)
            .get()

        // Null keeps the builder's default headers. A map replaces the whole header set.
        if (headers != null) {
            request.headers(headers.toHeaders())
        }

        return executeRequest(context, request.build(), stringToRedactFromLogging)
    }

    /**
     * Executes an HTTP POST operation. Note that this function is synchronous.
     *
     * @param url                       Url to post
     * @param headers                   Headers for the request
     * @param body                      Body for the request
     * @param stringToRedactFromLogging Optional string to exclude from logging
     * @return HttpResult from the operation
     */
    fun sendPost(context: Context, url: String, headers: Map<String, String>, body: RequestBody,
                 stringToRedactFromLogging: String? = null): HttpResult {

        // Header names or values OkHttp rejects throw before the session check runs.
        val request = Request.Builder()
            .url(url)
            .headers(headers.toHeaders())
            .post(body)

        return executeRequest(context, request.build(), stringToRedactFromLogging)
    }

    /**
     * Replace the HTTP client with one that will always return the
     * specified responses, and capture the incoming requests.
     *
     * @param responses Responses that this client should return to every request.
     * @param requests  Optional collection that will be filled with requests from
     *                  the OkHttpClient, to be verified and analyzed by the calling code.
     */
    fun setLoopbackClient(responses: List<Response>, requests: Vector<Request>?) {
        // A plain builder, so the 60-second timeouts are not applied to loopback clients.
        val builder = OkHttpClient.Builder()

        builder.addInterceptor(LoopbackInterceptor(responses, requests))

        httpClient = builder.build()
    }

    /**
     * Replace the HTTP client with one that will always return responses informed
     * by the parameter, and capture the incoming requests.
     *
     * @param responseInfoList List of URL/HTTP code pairs for responses that this client should
     *                         return to every request.
     * @param requests         Optional collection that will be filled with requests from
     *                         the OkHttpClient, to be verified and analyzed by the calling code.
     */
    fun setLoopbackClientFromUrlHttpCodePairs(responseInfoList: List<Pair<String, Int>>, requests: Vector<Request>? = null) {
        val responseList: MutableList<Response> = ArrayList()

        for ((url, code) in responseInfoList) {
            val request = Request.Builder()
                .url(url)
                .build()

            // Empty text/plain body. Only the code varies per entry.
            val body = ResponseBody.create("text/plain".toMediaTypeOrNull(),"")
            val response = Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(request)
                .code(code)
                .message("OK")
                .body(body)
                .build()

            responseList.add(response)
        }

        setLoopbackClient(responseList, requests)
    }

    /**
     * Replace the HTTP client with one that will always return responses informed
     * by the parameter, and capture the incoming requests.
     *
     * @param urls     List of URLs for responses that this client should
     *                 return to every request.
     * @param requests Optional collection that will be filled with requests from
     *                 the OkHttpClient, to be verified and analyzed by the calling code.
     */
    fun setLoopbackClientFromUrls(urls: List<String>, requests: Vector<Request>? = null) {
        val responseList: MutableList<Response> = ArrayList()

        for (url in urls) {
            val request = Request.Builder()
                .url(url)
                .build()

            // Every response here has code 200, so the session check and the request both map from
            // 200.
            val body = ResponseBody.create("text/plain".toMediaTypeOrNull(),"")
            val response = Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(request)
                .code(200)
                .message("OK")
                .body(body)
                .build()

            responseList.add(response)
        }

        setLoopbackClient(responseList, requests)
    }

    /**
     * Replaces the HTTP client with one that will always return responses informed
     * by the parameter, and capture the incoming requests.
     *
     * @param responseInfoList List containing MIME type/content/code tuples to
     *                         construct responses
     * @param requests         Optional collection that will be filled with requests from
     *                         the OkHttpClient, to be verified and analyzed by the calling code.
     */
    fun setLoopbackClientWithResponseBodies(responseInfoList: List<Triple<String, String, Int>>,
                                            requests: Vector<Request>? = null) {
        val responseList: MutableList<Response> = ArrayList()

        for ((mimeType, content, code) in responseInfoList) {
            val request = Request.Builder()
                .url("https://dontcare.com")
                .build()

            // An unparsable MIME type gives a null media type rather than an exception.
            val body = ResponseBody.create(mimeType.toMediaTypeOrNull(), content)

            val response = Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(request)
                .body(body)
                .code(code)
                .message("OK")
                .build()

            responseList.add(response)
        }

        setLoopbackClient(responseList, requests)
    }

    /**
     * Replace the HTTP client with one that will always throw the
     * specified exception.
     *
     * @param exception Exception that this client should throw on every request.
     */
    fun setLoopbackClient(exception: Exception) {
        val builder = OkHttpClient.Builder()

        // Every call, including the session check, fails with this exception. It is then mapped by
        // fromNetworkThrowable.
        builder.addInterceptor(LoopbackInterceptor(exception))

        httpClient = builder.build()
    }

    /**
     * See the documentation on setLoopbackClient above. This is just a convenience.
     */
    fun setLoopbackClient(url: String, requests: Vector<Request>? = null) {
        // A single 200 response with an empty body for the given URL.
        val request = Request.Builder()
            .url(url)
            .build()

        val body = ResponseBody.create("text/plain".toMediaTypeOrNull(),"")
        val responses = ArrayList<Response>()

        val response = Response.Builder()
            .protocol(Protocol.HTTP_1_1)
            .request(request)
            .code(200)
            .message("OK")
            .body(body)
            .build()

        responses.add(response)

        setLoopbackClient(responses, requests)
    }
}

package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service

import java.util.Vector
import java.util.concurrent.atomic.AtomicInteger

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Answers requests without a network, for tests. Each request is added to `requests` (when
 * given) and answered with the next of `responses` in turn, rebuilt on the real request; once
 * the list is used up the last response answers every further request. Each answer gets a fresh
 * copy of the body, so a response can be read every time it is given. The exception variant
 * throws its exception for every request.
 */
class LoopbackInterceptor private constructor(
    private val responses: List<Response>,
    private val requests: Vector<Request>?,
    private val exception: Exception?
) : Interceptor {

    private val next = AtomicInteger()

    constructor(responses: List<Response>, requests: Vector<Request>?) : this(responses, requests, null)

    constructor(exception: Exception) : this(emptyList(), null, exception)

    override fun intercept(chain: Interceptor.Chain): Response {
        exception?.let { throw it }
        requests?.add(chain.request())
        val response = responses[minOf(next.getAndIncrement(), responses.size - 1)]
        return response.newBuilder()
            .request(chain.request())
            .body(response.peekBody(Long.MAX_VALUE))
            .build()
    }
}

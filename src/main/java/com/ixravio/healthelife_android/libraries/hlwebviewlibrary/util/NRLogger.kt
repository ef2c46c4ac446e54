package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util

import com.ixravio.healthelife_android.libraries.hlcommonslib.util.Logger

import okhttp3.Request
import okhttp3.Response

/**
 * Logs one line per HTTP call through Logger: category "http", action "response" (method, url,
 * code) or "error" (method, url, hl_error), with the redact string masked in every value.
 */
object NRLogger {
    private const val MASK = "[REDACTED]"
    private val logger = Logger()

    @JvmStatic
    fun log(response: Response, redact: String?) {
        val request = response.request
        logger.logUserAction("http", "response", attributes(redact,
            "method" to request.method, "url" to request.url.toString(), "code" to response.code.toString()))
    }

    @JvmStatic
    fun log(request: Request, t: Throwable, redact: String?) {
        logger.logUserAction("http", "error", attributes(redact,
            "method" to request.method, "url" to request.url.toString(), "hl_error" to (t.message ?: t.toString())))
    }

    private fun attributes(redact: String?, vararg values: Pair<String, String>): Map<String, Any> =
        values.associateTo(LinkedHashMap()) { (key, value) ->
            key to if (redact.isNullOrEmpty()) value else value.replace(redact, MASK)
        }
}

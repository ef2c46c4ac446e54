package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service

import java.io.IOException

/**
 * Outcome of an HTTP operation.
 */
enum class CompletionStatus {
    SUCCESS, NETWORK_ERROR, SESSION_EXPIRED, SERVER_ERROR, UNKNOWN_ERROR;

    companion object {
        /** 2xx is SUCCESS, 401 and 403 SESSION_EXPIRED, anything else SERVER_ERROR. */
        @JvmStatic
        fun fromHttpStatus(code: Int): CompletionStatus = when (code) {
            in 200..299 -> SUCCESS
            401, 403 -> SESSION_EXPIRED
            else -> SERVER_ERROR
        }

        /** IOException and its subclasses are NETWORK_ERROR, anything else UNKNOWN_ERROR. */
        @JvmStatic
        fun fromNetworkThrowable(t: Throwable): CompletionStatus =
            if (t is IOException) NETWORK_ERROR else UNKNOWN_ERROR
    }
}

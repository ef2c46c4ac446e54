/*
 * Watches the web view activity's session while native activities are in front of it.
 * subscribeToSessionEvents registers application-wide lifecycle callbacks, which report other
 * activities starting while the owner is not resumed. seizeControl starts a loop that checks the
 * session cookie on the IO dispatcher once a minute until SimpleHttpClient answers
 * SESSION_EXPIRED, then tells the listener. relinquishControl cancels that loop, and stop also
 * unregisters the callbacks. The application keeps the callbacks, and with them the listener,
 * registered until stop is called.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.webkit.WebView

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.CompletionStatus
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.SimpleHttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Watches the web view activity's session while native activities are in front of it: reports
 * those activities starting and, while it holds control, checks the session cookie on a timer.
 */
class NativeSessionMonitor(private val activity: Activity, webView: WebView) {

    companion object {
        /**
         * One minute between checks, so a session that expires just after a check is noticed up to
         * 60 s later.
         */
        const val SESSION_CHECK_INTERVAL_MS = 60_000L
    }

    private var listener: SessionListener? = null
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
    private var checkJob: Job? = null

    interface SessionListener {
        fun onNativeActivityStarted()
        fun onSessionExpired()
    }

    /** Calls [SessionListener.onNativeActivityStarted] when another activity starts while [owner] is not resumed. */
    fun subscribeToSessionEvents(owner: Activity, listener: SessionListener) {
        this.listener = listener
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            // Starts false, so activities started before the owner's first resume are reported
            // too.
            var ownerResumed = false

            override fun onActivityStarted(a: Activity) {
                // Identity comparison, so only the owner instance itself is excluded.
                if (a !== owner && !ownerResumed) listener.onNativeActivityStarted()
            }

            override fun onActivityResumed(a: Activity) {
                if (a === owner) ownerResumed = true
            }

            override fun onActivityPaused(a: Activity) {
                if (a === owner) ownerResumed = false
            }

            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        }
        lifecycleCallbacks = callbacks
        activity.application.registerActivityLifecycleCallbacks(callbacks)
    }

    /** Checks the session at once and then every interval, off the main thread, until it expires. */
    fun seizeControl() {
        // A call made while the loop is running is ignored, so only one loop checks at a time.
        if (checkJob?.isActive == true) return
        // Main.immediate keeps the loop and the listener call on the main thread, starting at once
        // when already there. The scope is tied to no lifecycle, so only relinquishControl or stop
        // ends it early.
        checkJob = CoroutineScope(Dispatchers.Main.immediate).launch {
            // Any status other than SESSION_EXPIRED, network errors included, keeps the loop
            // going. For example, SUCCESS waits 60 000 ms and then checks again.
            while (withContext(Dispatchers.IO) { SimpleHttpClient.checkSessionCookie(activity) } != CompletionStatus.SESSION_EXPIRED) {
                delay(SESSION_CHECK_INTERVAL_MS)
            }
            // Reached only on expiry, not on cancel, because cancellation ends the delay or
            // withContext with an exception.
            listener?.onSessionExpired()
        }
    }

    fun relinquishControl() {
        checkJob?.cancel()
        checkJob = null
    }

    fun stop() {
        relinquishControl()
        // Unregisters only if subscribeToSessionEvents registered something. The listener field
        // stays set.
        lifecycleCallbacks?.let { activity.application.unregisterActivityLifecycleCallbacks(it) }
        lifecycleCallbacks = null
    }
}

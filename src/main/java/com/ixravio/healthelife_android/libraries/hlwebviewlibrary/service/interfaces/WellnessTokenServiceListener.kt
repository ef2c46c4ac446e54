/*
 * Receives wellness results: the session tokens as a map of strings, and the challenges and
 * assessment outcomes as flags.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces

import java.util.HashMap

interface WellnessTokenServiceListener {
    fun onSessionTokensApiCallSuccess(tokenHashMap: HashMap<String, String>)
    fun onChallengesApiCallSuccess(isSuccess: Boolean)
    fun onPHAApiCallSuccess(isSuccess: Boolean)
}

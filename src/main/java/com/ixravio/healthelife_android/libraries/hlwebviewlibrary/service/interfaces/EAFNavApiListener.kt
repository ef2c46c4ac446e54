/*
 * Callback for the EAF nav request: the parsed navigation on success, or a bare failure.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.EAFNav

interface EAFNavApiListener {
    fun onEAFServiceCallSuccess(eafNav: EAFNav)
    fun onEAFServiceCallFailure()
}

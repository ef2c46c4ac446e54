/*
 * Told when a cloud session cookie has been found.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces

interface HLCloudSessionCookieListener {
    fun onCloudSessionFound()
}

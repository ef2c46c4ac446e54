/*
 * Callback for the mobile site definition request: the parsed navigation on success, otherwise a
 * failure without details.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.interfaces

import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.MobileSiteDefNav

interface MobileSiteDefApiListener {
    fun onMobileSiteDefApiCallSuccess(mobileSiteDefNav: MobileSiteDefNav)
    fun onMobileSiteDefApiCallFailure()
}

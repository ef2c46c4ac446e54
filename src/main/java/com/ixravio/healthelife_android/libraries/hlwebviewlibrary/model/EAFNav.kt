package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model

/**
 * The EAF navigation: primary and profile menu items.
 */
data class EAFNav(
    val primaryNavItems: ArrayList<EAFNavItems> = ArrayList(),
    val profileNavItems: ArrayList<EAFNavItems> = ArrayList()
)

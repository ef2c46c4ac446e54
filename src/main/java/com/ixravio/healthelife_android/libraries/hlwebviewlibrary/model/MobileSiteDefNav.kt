package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model

/**
 * The mobile site definition: logo and the primary, profile and quick-nav menu items.
 */
data class MobileSiteDefNav(
    val logoUrl: String? = null,
    val primaryNavItems: ArrayList<MobileSiteDefNavItem> = ArrayList(),
    val profileNavItems: ArrayList<MobileSiteDefNavItem> = ArrayList(),
    val quickNavItems: ArrayList<MobileSiteDefNavItem> = ArrayList()
)

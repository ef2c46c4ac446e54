package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.adapters

/** Kinds of nav menu list, stored by name in a NavItemsFragment's arguments. */
enum class NavMenuAdapterTypes {
    PRIMARY_NAV, PROFILE_NAV, SUB_NAV, SEARCH_NAV
}

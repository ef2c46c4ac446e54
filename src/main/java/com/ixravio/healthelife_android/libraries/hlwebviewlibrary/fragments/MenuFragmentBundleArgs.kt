package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments

/** Argument keys (by name) of the list fragments. */
enum class MenuFragmentBundleArgs {
    NAV_TYPE, NAV_ITEMS
}

package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model

/**
 * Answer of the personal health assessment API.
 */
data class PHAModel(
    val completed: Boolean = false
)

package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.extensions

import java.util.regex.Pattern

/**
 * Builds a Regex from a compiled Pattern, as highlightQueryString calls it (kotlin.text.Regex's
 * own Pattern constructor is internal).
 */
fun Regex(pattern: Pattern): Regex = pattern.toRegex()

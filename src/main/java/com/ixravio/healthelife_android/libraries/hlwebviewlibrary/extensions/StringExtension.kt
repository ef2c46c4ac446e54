@file:JvmName("StringExtension")

package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.extensions

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import com.ixravio.healthelife_android.R
import com.google.gson.Gson
import java.net.URLEncoder
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Returns a new String instance with the same characters. Null stays null.
 */
fun String?.clone(): String? = this?.let { StringBuffer(this).toString() }

fun <T> String.deserializeJsonSafely(targetClass: Class<T>?): T? {
    // Every failure, including malformed JSON, becomes null, so callers can't tell bad input from
    // a JSON null.
    return try {
        Gson().fromJson(this, targetClass)
    } catch (e: Throwable) {
        null
    }
}

fun String.encode(): String {
    // Uses form encoding, so spaces become "+" rather than "%20".
    return URLEncoder.encode(this, "utf-8")
}

/**
 * Accounts for differences in handling Html text in later APIs.
 */
fun String.fromHtml(): Spanned {
    // Compact mode ends blocks with one newline. The legacy call gives two, which are collapsed so
    // both APIs match.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Use the new Html.fromHtml signature.
        Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
    } else {
        @Suppress("DEPRECATION")
        return Html.fromHtml(this).replace("\n\n", "\n")
    }
}

/**
 * Check whether string contains another one, ignoring non-alphanumeric characters.
 * @param query string to search for.
 *
 * @receiver string to search in.
 * @return true if receiver string contains another one, ignoring characters except alphanumerics
 */
@Suppress("DEPRECATION")
fun String.hasWithin(query: String): Boolean {
    // Characters that appear in the query are kept when filtering. For "a-b" searched in "a-b!",
    // the '-' survives and the '!' is dropped.
    val queryChars = query.toLowerCase().run {
        toCharArray().distinct().sorted()
    }
    return stripHtml().toLowerCase()
        .toCharArray()
        .filter { it.isLetterOrDigit() || it == ' ' || it in queryChars }
        .joinToString("")
        .contains(query.toLowerCase())
}

fun String.highlightQueryString(query:String?, context: Context): SpannableString {
    val result = SpannableString(this)
    query?.let {
        // The query is quoted, so regex characters in it match literally, in any case.
        val regex = Regex(
            pattern = Pattern.compile(
                Pattern.quote(query),
                Pattern.CASE_INSENSITIVE
            )
        )
        val color = context.getColor(R.color.brandedPrimaryColor).getHighlightColor()
        regex.findAll(this).forEach {
            // The match range is inclusive, but setSpan takes an exclusive end, hence the +1.
            result.setSpan(
                BackgroundColorSpan(color),
                it.range.first,
                it.range.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
    return result
}

/**
 *  Checks if String.isNotNull() and String.isNotEmpty()
 */
fun String?.isNotNullOrEmpty(): Boolean {
    return !(this.isNullOrEmpty())
}

fun Spanned.replace(regex: String, replacement: String): Spannable {
    val span = SpannableStringBuilder(this)
    val pattern = Pattern.compile(regex)
    val matcher: Matcher = pattern.matcher(this)
    // Matches are found in the original text: each position is shifted by the earlier changes.
    var shift = 0
    while (matcher.find()) {
        span.replace(matcher.start() + shift, matcher.end() + shift, replacement)
        shift += replacement.length - (matcher.end() - matcher.start())
    }
    return span
}

fun String.stripHtml(): String {
    // "\r\n" must be replaced before "\n" and "\r", so it becomes one space instead of two.
    return fromHtml().toString().replace("\r\n", " ")
        .replace("\n", " ")
        .replace("\r", " ")
}

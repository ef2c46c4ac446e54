/*
 * Looks up a file's MIME type from its path's extension through the platform MimeTypeMap, falling
 * back to a wildcard.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.extensions

import android.webkit.MimeTypeMap
import java.io.File

@Suppress("DEPRECATION")
fun File.getMimeType(): String {
    val extension = MimeTypeMap.getFileExtensionFromUrl(toString()).toLowerCase()
    val mime = MimeTypeMap.getSingleton()
    val mimeType = mime.getMimeTypeFromExtension(extension)
    // When the platform map does not know the extension, the lookup gives null and the wildcard
    // type is returned.
    return mimeType ?: "*/*"
}

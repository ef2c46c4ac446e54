/*
 * Lists the files in the app's external Downloads folder, newest first. A tapped file opens
 * through a FileProvider content URI in an ACTION_VIEW intent, and a toast appears when no
 * installed app handles the file's type. Search flags are read from the arguments bundle.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.ixravio.healthelife_android.R
import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.extensions.getMimeType

import java.io.File

/** Lists the downloaded files, newest first; a tap opens one in an app that views its type. */
class DownloadsFragment : Fragment(R.layout.fragment_list) {

    // Set only by a search, which nothing in the app starts yet: newInstance() leaves them unset.
    val isSearchResult: Boolean
        get() = requireArguments().getBoolean(SEARCH_RESULT)

    val searchQuery: String?
        get() = requireArguments().getString(SEARCH_QUERY)

    /**
     * getExternalFilesDir returns null when external storage is unavailable, and listFiles returns
     * null for a missing folder; orEmpty turns both cases into an empty list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // HLDownLoadListener saves downloads into this folder.
        val files = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.listFiles().orEmpty()
        // Sorting by lastModified in descending order puts a file changed at 2000 ms before one
        // changed at 1000 ms.
        showRows(files.sortedByDescending { it.lastModified() }, { it.name }) { open(it) }
    }

    private fun open(file: File) {
        val context = requireContext()
        // The authority is the app ID (which defaults to the package name), then ".", then the
        // provider resource. getUriForFile throws IllegalArgumentException when this does not
        // match a declared FileProvider or when the file lies outside its paths.
        val authority = HLSharePreference.getIxravioAppID(context) + "." + getString(R.string.file_download_provider)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileProvider.getUriForFile(context, authority, file), file.getMimeType())
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.no_app_to_open_file, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val SEARCH_RESULT = "searchResult"
        private const val SEARCH_QUERY = "searchQuery"

        @JvmStatic
        fun newInstance() = DownloadsFragment().apply { arguments = Bundle() }
    }
}

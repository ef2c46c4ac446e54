/*
 * Lists notification groups as rows with their title and count, kept in the arguments under
 * NAV_ITEMS. refreshData replaces the groups and redraws. A tap passes the group to the activity,
 * which must implement OnNotificationItemSelected.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

import com.ixravio.healthelife_android.R
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.NotificareValues

/** Lists the notifications with their counts; a tap opens the notification's page. */
@Suppress("DEPRECATION")
class NotificationsFragment : Fragment(R.layout.fragment_list) {

    interface OnNotificationItemSelected {
        fun onNotificationItemSelected(item: NotificareValues)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = showItems()

    /**
     * Stored before drawing, so a view created later shows the refreshed list too.
     */
    fun refreshData(items: ArrayList<NotificareValues>) {
        requireArguments().putParcelableArrayList(MenuFragmentBundleArgs.NAV_ITEMS.name, items)
        showItems()
    }

    private fun showItems() {
        val items = requireArguments().getParcelableArrayList<NotificareValues>(MenuFragmentBundleArgs.NAV_ITEMS.name).orEmpty()
        // A null count leaves the detail text empty, and a count of 3 shows "3".
        showRows(items, { it.title }, { it.notificationCount?.toString() }) {
            (requireActivity() as OnNotificationItemSelected).onNotificationItemSelected(it)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(items: ArrayList<NotificareValues>) = NotificationsFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(MenuFragmentBundleArgs.NAV_ITEMS.name, items) }
        }
    }
}

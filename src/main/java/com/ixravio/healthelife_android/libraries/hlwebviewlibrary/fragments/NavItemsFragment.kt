/*
 * Shows one level of a nav menu as tappable rows and passes taps to the hosting activity. The
 * items are either EAF or mobile site definition items. They live in the fragment's arguments
 * under NAV_ITEMS: the factory methods put them there and the update methods replace them.
 * showItems reads them back and draws them through showRows. A tap on an item with children sends
 * those children up. Otherwise it sends the item itself, through the listener interface that
 * matches its type, so the activity must implement that interface or the cast fails.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment

import com.ixravio.healthelife_android.R
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.EAFNavItems
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.MobileSiteDefNavItem

/** Lists nav menu items (EAF or mobile site definition); a tap opens the item's children or its uri. */
@Suppress("DEPRECATION")
class NavItemsFragment : Fragment(R.layout.fragment_list) {

    interface OnMenuItemSelectedListener {
        fun onChildMenuSelected(updatedItems: List<EAFNavItems>)
        fun onMenuUriSelected(navItem: EAFNavItems)
    }

    interface OnMobileSiteDefMenuItemSelectedListener {
        fun onMobileSiteDefChildMenuSelected(updatedItems: List<MobileSiteDefNavItem>)
        fun onMobileSiteDefMenuUriSelected(navItem: MobileSiteDefNavItem)
    }

    /**
     * Empty when no NAV_TYPE was stored. requireArguments throws on a fragment without arguments,
     * so instances come from the factory methods.
     */
    val navMenuType: String
        get() = requireArguments().getString(MenuFragmentBundleArgs.NAV_TYPE.name, "")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = showItems()

    fun updateItemList(items: ArrayList<EAFNavItems>) = setItems(items)

    fun updateMobileSiteDefItemList(items: ArrayList<MobileSiteDefNavItem>) = setItems(items)

    private fun setItems(items: ArrayList<out Parcelable>) {
        // The new list goes into the arguments first, so a view created later also shows it.
        // Before the view exists, showRows returns without drawing.
        requireArguments().putParcelableArrayList(MenuFragmentBundleArgs.NAV_ITEMS.name, items)
        showItems()
    }

    private fun showItems() {
        // A missing list gives no rows rather than a null error.
        val items = requireArguments().getParcelableArrayList<Parcelable>(MenuFragmentBundleArgs.NAV_ITEMS.name).orEmpty()
        // Items must be EAFNavItems or MobileSiteDefNavItem, because the title lambda casts
        // anything that is not the first type to the second.
        showRows(items, { (it as? EAFNavItems)?.title ?: (it as MobileSiteDefNavItem).title }) { item ->
            if (item is EAFNavItems) {
                val listener = requireActivity() as OnMenuItemSelectedListener
                val children = item.childItems
                // Null or empty childItems make the item a leaf, so its uri is opened. An item
                // with two children instead sends those two up as the next list.
                if (children.isNullOrEmpty()) listener.onMenuUriSelected(item) else listener.onChildMenuSelected(children)
            } else if (item is MobileSiteDefNavItem) {
                val listener = requireActivity() as OnMobileSiteDefMenuItemSelectedListener
                val children = item.childItems
                if (children.isNullOrEmpty()) listener.onMobileSiteDefMenuUriSelected(item) else listener.onMobileSiteDefChildMenuSelected(children)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(items: ArrayList<EAFNavItems>, navType: String) = create(items, navType)

        @JvmStatic
        fun newMobileSiteDefInstance(items: ArrayList<MobileSiteDefNavItem>, navType: String) = create(items, navType)

        /**
         * Both factories build through this, storing NAV_TYPE and the items in a fresh arguments
         * bundle.
         */
        private fun create(items: ArrayList<out Parcelable>, navType: String) = NavItemsFragment().apply {
            arguments = Bundle().apply {
                putString(MenuFragmentBundleArgs.NAV_TYPE.name, navType)
                putParcelableArrayList(MenuFragmentBundleArgs.NAV_ITEMS.name, items)
            }
        }
    }
}

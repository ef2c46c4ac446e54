package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.ixravio.healthelife_android.R

/** Fills the fragment's item_list with one list_row per item; a tap on a row calls onTap with its item. */
internal fun <T> Fragment.showRows(items: List<T>, title: (T) -> String?, detail: (T) -> String? = { null }, onTap: (T) -> Unit) {
    // Nothing to fill before the view is created: onViewCreated shows the items then.
    val list = view?.findViewById<LinearLayout>(R.id.item_list) ?: return
    list.removeAllViews()
    for (item in items) {
        val row = LayoutInflater.from(list.context).inflate(R.layout.list_row, list, false)
        row.findViewById<TextView>(R.id.row_title).text = title(item)
        row.findViewById<TextView>(R.id.row_detail).text = detail(item)
        row.setOnClickListener { onTap(item) }
        list.addView(row)
    }
}

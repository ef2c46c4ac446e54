package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.error

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.ixravio.healthelife_android.R

/**
 * A full-size error page with a title, a message and one button. The button reports
 * ERROR_BUTTON_END_KEY with the error key to the context when it is an OnErrorPageItemSelectedListener.
 */
class ErrorView(context: Context, title: String, message: String, button: String, errorKey: String) : FrameLayout(context) {

    init {
        inflate(context, R.layout.error_view, this)
        findViewById<TextView>(R.id.error_title).text = title
        findViewById<TextView>(R.id.error_message).text = message
        findViewById<Button>(R.id.error_button).apply {
            text = button
            setOnClickListener {
                (context as? OnErrorPageItemSelectedListener)?.onButtonSelected(ERROR_BUTTON_END_KEY, errorKey)
            }
        }
    }

    interface OnErrorPageItemSelectedListener {
        fun onButtonSelected(key: String, errorButtonSelected: String)
    }

    companion object {
        const val ERROR_BUTTON_END_KEY = "ERROR_BUTTON_END_KEY"
    }
}

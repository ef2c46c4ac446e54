/*
 * Dialog that asks the user to connect Samsung Health. Connect starts observing the current
 * subscriptions through SHealthManager and registers the shared listener. It then sets the
 * process-wide connected flag, logs the action along with whether the prompt came from login, and
 * dismisses the dialog. Not now only closes it. Build it with newInstance so the fromLogin
 * argument exists.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.fragments

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.ixravio.healthelife_android.R
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.Logger
import com.ixravio.healthelife_android.libraries.hlcommonslib.util.SamsungHealthUtil
import com.validic.mobile.shealth.SHealthManager

/**
 * Asks the user to connect Samsung Health; Connect starts the Validic SDK's Samsung Health observation.
 */
class SamsungHealthPrePrompt : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.samsung_health_prompt_title)
            .setMessage(R.string.samsung_health_prompt_message)
            .setPositiveButton(R.string.samsung_health_prompt_connect) { _, _ -> connect() }
            .setNegativeButton(R.string.samsung_health_prompt_not_now, null)
            .create()
    }

    private fun connect() {
        SHealthManager.getInstance().observeCurrentSubscriptions()
        SHealthManager.getInstance().setSHealthListener(SamsungHealthUtil.SHEALTH_LISTENER)
        // A companion var, so the flag holds for the whole process and is gone once the process
        // ends.
        hasUserConnectedToSamsungHealth = true
        // requireArguments throws on an instance that was not made by newInstance.
        Logger().logUserAction("SamsungHealth", "connected", mapOf(FROM_LOGIN to requireArguments().getBoolean(FROM_LOGIN)))
        dismiss()
    }

    /**
     * Commits even after the host has saved its state, where show() would throw. The dialog may
     * then be missing after a state restore.
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    companion object {
        private const val FROM_LOGIN = "fromLogin"

        var hasUserConnectedToSamsungHealth = false

        @JvmStatic
        fun newInstance(fromLogin: Boolean): SamsungHealthPrePrompt {
            return SamsungHealthPrePrompt().apply {
                arguments = Bundle().apply { putBoolean(FROM_LOGIN, fromLogin) }
            }
        }
    }
}

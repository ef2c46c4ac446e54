package com.ixravio.healthelife_android.libraries.hlbiometriccryptography.utils

import android.content.Context

/**
 * Saves per realm the biometric state and the encrypted value ("iv:ciphertext", both Base64).
 */
class BiometricCryptoStore {

    enum class AuthPref { NOT_SET, ENROLLED, ERROR }

    companion object {

        fun getAuthPref(context: Context, realmId: String): AuthPref {
            val saved = prefs(context).getString("authPref_$realmId", null)
            return if (saved == null) AuthPref.NOT_SET else AuthPref.valueOf(saved)
        }

        /** Saves the state, and the encrypted value when one is given. */
        fun saveAuthPref(context: Context, realmId: String, authPref: AuthPref, encryptedValue: String?) {
            val editor = prefs(context).edit().putString("authPref_$realmId", authPref.name)
            if (encryptedValue != null) {
                editor.putString("encryptedValue_$realmId", encryptedValue)
            }
            editor.apply()
        }

        private fun prefs(context: Context) = context.getSharedPreferences("BiometricCryptoStore", Context.MODE_PRIVATE)
    }
}

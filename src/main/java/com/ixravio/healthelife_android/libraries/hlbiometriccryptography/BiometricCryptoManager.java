/*
 * Encrypts one value per realm behind a biometric check. showBiometricEncryptDialog prepares an
 * AES-GCM cipher on that realm's keystore key and then shows a BiometricPrompt that holds the
 * cipher; only after the user authenticates is the cipher used to encrypt. On success the IV and
 * ciphertext are stored through BiometricCryptoStore and ENROLLED is reported. Every error path
 * goes through reportError, which stores ERROR and reports the message. The host activity must
 * implement BiometricCryptographicResult, because each report casts it.
 */
package com.ixravio.healthelife_android.libraries.hlbiometriccryptography;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixravio.healthelife_android.R;
import com.ixravio.healthelife_android.libraries.hlbiometriccryptography.utils.BiometricCryptoStore;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Encrypts a value with a biometric-bound Android keystore key, saves it for the realm and
 * reports the result to the activity (a BiometricCryptographicResult).
 */
public class BiometricCryptoManager {

    /**
     * Provider name of the Android keystore, used both to open the store and to generate keys
     * inside it.
     */
    private static final String KEYSTORE = "AndroidKeyStore";

    private final FragmentActivity activity;

    /**
     * On success, result is the name ENROLLED and error is false; on failure, result is the error
     * text and error is true.
     */
    public interface BiometricCryptographicResult {
        void cryptoResultCallback(String result, boolean error);
    }

    // Built in a field initializer of the activity: only keep it here.
    public BiometricCryptoManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showBiometricEncryptDialog(String realmId, String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Each realm has its own key: realm "abc" uses alias "hl_biometric_abc", which is
            // created on first use and reused later. The cipher is initialised before the prompt
            // so that BiometricPrompt authenticates this exact cipher.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey("hl_biometric_" + realmId));
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(activity.getString(R.string.biometric_prompt_title))
                    .setSubtitle(activity.getString(R.string.biometric_prompt_subtitle))
                    .setNegativeButtonText(activity.getString(R.string.biometric_prompt_cancel))
                    .build();
            new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    try {
                        // The cipher handed back is the one wrapped in the CryptoObject, now
                        // unlocked by the authentication; because the key requires authentication,
                        // doFinal works only on this cipher after the prompt.
                        Cipher authenticatedCipher = result.getCryptoObject().getCipher();
                        byte[] encrypted = authenticatedCipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                        // The IV is read after encryption because the keystore picks it during
                        // init. Storing it beside the ciphertext, as "iv:ciphertext" with no line
                        // breaks, gives a later decrypt what it needs to rebuild the GCM
                        // parameters.
                        String stored = Base64.encodeToString(authenticatedCipher.getIV(), Base64.NO_WRAP)
                                + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP);
                        BiometricCryptoStore.Companion.saveAuthPref(activity, realmId, BiometricCryptoStore.AuthPref.ENROLLED, stored);
                        ((BiometricCryptographicResult) activity).cryptoResultCallback(BiometricCryptoStore.AuthPref.ENROLLED.name(), false);
                    } catch (Exception e) {
                        reportError(realmId, e.toString());
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    reportError(realmId, errString.toString());
                }

                @Override
                public void onAuthenticationFailed() {
                    // Called for each rejected fingerprint or face while the prompt stays open, so
                    // one session can record ERROR several times before a later success overwrites
                    // it with ENROLLED.
                    reportError(realmId, "biometric authentication failed");
                }
            }).authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
        } catch (Exception e) {
            // e.g. no Android keystore (as under Robolectric) or no biometric hardware
            reportError(realmId, e.toString());
        }
    }

    private Key getOrCreateKey(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        // The Android keystore must be loaded, with a null parameter, before its aliases can be
        // queried.
        keyStore.load(null);
        if (keyStore.containsAlias(alias)) {
            return keyStore.getKey(alias, null);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
        // Requiring user authentication with no validity window ties every use of the key to a
        // fresh biometric check through the prompt.
        keyGenerator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true)
                .build());
        return keyGenerator.generateKey();
    }

    private void reportError(String realmId, String message) {
        // Passing null as the encrypted value leaves in place any value saved by an earlier
        // success; only the state changes to ERROR.
        BiometricCryptoStore.Companion.saveAuthPref(activity, realmId, BiometricCryptoStore.AuthPref.ERROR, null);
        ((BiometricCryptographicResult) activity).cryptoResultCallback(message, true);
    }
}

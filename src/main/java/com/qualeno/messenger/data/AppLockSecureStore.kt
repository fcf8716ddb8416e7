/*
 * Stores the app-lock on/off flag and idle timeout, preferring an encrypted preferences file and
 * using the plain messenger_settings file when encryption setup or a write fails. The encrypted
 * store is built lazily on first access. That build copies any legacy values across once, then
 * deletes them from the plain file.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Encrypted on-device app-lock prefs (EncryptedSharedPreferences), falling back
 * to the plain legacy prefs when encryption cannot be initialised.
 */
class AppLockSecureStore(context: Context) {
    private val appContext = context.applicationContext ?: context
    private val legacy = appContext.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)

    /**
     * If encryption setup throws, this resolves to the legacy prefs themselves, so all reads and
     * writes then use the plain file.
     */
    private val secure: SharedPreferences by lazy { createSecurePrefs() }

    /**
     * A read that throws reports disabled, and the timeout getter likewise reports 0; neither
     * value is normalized here.
     */
    var enabled: Boolean
        get() = runCatching { secure.getBoolean(KEY_ENABLED, false) }.getOrDefault(false)
        set(value) {
            // A failed encrypted write is retried against the legacy file.
            runCatching { secure.edit().putBoolean(KEY_ENABLED, value).apply() }
                .onFailure { legacy.edit().putBoolean(KEY_ENABLED, value).apply() }
        }

    var timeoutSeconds: Int
        get() = runCatching { secure.getInt(KEY_TIMEOUT, 0).coerceAtLeast(0) }.getOrDefault(0)
        set(value) {
            // Negative values are stored as 0.
            val safe = value.coerceAtLeast(0)
            runCatching { secure.edit().putInt(KEY_TIMEOUT, safe).apply() }
                .onFailure { legacy.edit().putInt(KEY_TIMEOUT, safe).apply() }
        }

    private fun createSecurePrefs(): SharedPreferences = try {
        val masterKey = MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            appContext,
            SECURE_PREFS,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ).also { migrateFromLegacy(it) }
    } catch (t: Throwable) {
        Log.w(TAG, "Encrypted app-lock prefs unavailable; using legacy store", t)
        legacy
    }

    private fun migrateFromLegacy(target: SharedPreferences) {
        // Migration runs only when the encrypted file has neither key and the legacy file has at
        // least one; a legacy key that is missing copies as false or 0.
        if (target.contains(KEY_ENABLED) || target.contains(KEY_TIMEOUT)) return
        if (!legacy.contains(KEY_ENABLED) && !legacy.contains(KEY_TIMEOUT)) return
        val wasEnabled = legacy.getBoolean(KEY_ENABLED, false)
        val wasTimeout = legacy.getInt(KEY_TIMEOUT, 0).coerceAtLeast(0)
        target.edit()
            .putBoolean(KEY_ENABLED, wasEnabled)
            .putInt(KEY_TIMEOUT, wasTimeout)
            .apply()
        // Removing the legacy keys after the copy leaves the plain file without the migrated
        // values.
        legacy.edit().remove(KEY_ENABLED).remove(KEY_TIMEOUT).apply()
    }

    companion object {
        private const val TAG = "AppLockSecureStore"
        private const val SECURE_PREFS = "messenger_app_lock_secure"
        private const val LEGACY_PREFS = "messenger_settings"
        private const val KEY_ENABLED = "app_lock_enabled"
        private const val KEY_TIMEOUT = "app_lock_timeout_sec"
    }
}

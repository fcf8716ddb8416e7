package com.qualeno.messenger.crypto

import android.content.Context
import android.provider.Settings
import java.util.UUID

/** Stable per-install device id for multi-device E2EE. */
object E2eeDeviceId {
    private const val PREFS = "qualeno_e2ee_device"
    private const val KEY_ID = "device_id"

    fun get(context: Context): String {
        val app = context.applicationContext
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A stored id is returned unchanged, so the id stays stable even if ANDROID_ID later
        // changes.
        prefs.getString(KEY_ID, null)?.takeIf { it.isNotBlank() }?.let { return it }
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()?.trim().orEmpty()
        // Falls back to a random id when ANDROID_ID is blank or the known shared value.
        val id = if (androidId.isNotBlank() && androidId != "9774d56d682e549c") {
            "android-$androidId"
        } else {
            "android-${UUID.randomUUID().toString().replace("-", "").take(16)}"
        }
        // Persisting the id keeps the random fallback the same on later calls. apply() writes in
        // the background.
        prefs.edit().putString(KEY_ID, id).apply()
        return id
    }
}

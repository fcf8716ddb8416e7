/*
 * Builds an authentication device id from ANDROID_ID with an "and-" prefix. When that id is blank
 * or equals one rejected value, it instead uses a random id that is saved in private preferences
 * on first use, so later calls return the same string.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.provider.Settings
import java.util.UUID

/** Stable per-device id used for authentication. */
object AuthDeviceId {
    private const val PREF = "gl_auth_device"
    private const val KEY = "device_id"

    private const val EMULATOR_ANDROID_ID = "9774d56d682e549c"

    fun get(context: Context): String {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        )?.trim().orEmpty()

        val raw = if (androidId.isNotBlank() && androidId != EMULATOR_ANDROID_ID) {
            "and-$androidId"
        } else {
            // No usable ANDROID_ID: fall back to a random id persisted locally
            val prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            var id = prefs.getString(KEY, null)
            if (id.isNullOrBlank()) {
                // A UUID without hyphens has 32 hex characters and take(24) keeps 24 of them, so
                // with the "and-rnd-" prefix the stored id is 32 characters long.
                id = "and-rnd-${UUID.randomUUID().toString().replace("-", "").take(24)}"
                prefs.edit().putString(KEY, id).apply()
            }
            id
        }

        // Results longer than 80 characters are cut off here.
        return raw.take(80)
    }
}

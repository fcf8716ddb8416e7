/*
 * Keeps one star rating per call in a private shared-preferences file, keyed by the call UUID;
 * saves are clamped to 1–5, so a read of 0 means no rating was saved.
 */
package com.qualeno.messenger.call

import android.content.Context

/**
 * Local per-call star rating (1–5), kept in shared preferences.
 */
object CallQualityRatingStore {
    private const val PREFS = "messenger_call_quality"

    private fun key(uuid: String) = "rating_$uuid"

    fun save(
        context: Context,
        callUuid: String,
        stars: Int,
    ) {
        // Out-of-range input is clamped, not rejected: 0 saves as 1, and 9 saves as 5.
        val value = stars.coerceIn(1, 5)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt(key(callUuid), value)
            .apply()
    }

    fun get(
        context: Context,
        callUuid: String,
    ): Int = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key(callUuid), 0)
}

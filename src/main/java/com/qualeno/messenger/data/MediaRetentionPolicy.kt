package com.qualeno.messenger.data

import kotlin.math.abs

/**
 * On-device media cache retention — pure local mechanics (honesty).
 * Not WhatsApp Cloud: deletes old media files on this phone only.
 */
object MediaRetentionPolicy {
    val OPTIONS_DAYS = listOf(0, 7, 30, 90)

    /**
     * Any positive value gets a label even if it isn't an option. Zero and negatives read "Never".
     */
    fun label(days: Int): String = when (days) {
        0 -> "Never"
        7 -> "7 days"
        30 -> "30 days"
        90 -> "90 days"
        else -> if (days > 0) "$days days" else "Never"
    }

    fun honesty(): String =
        "Deletes old media files on this phone only. Chat text stays on the server; you may re-download. Not WhatsApp Cloud."

    /**
     * Negatives become 0, then the nearest option is chosen, e.g. 50 gives 30. A tie keeps the
     * smaller option, so 60 also gives 30.
     */
    fun normalize(days: Int): Int {
        val d = days.coerceAtLeast(0)
        return OPTIONS_DAYS.minByOrNull { abs(it - d) } ?: 0
    }
}

/*
 * Turns an ISO-8601 instant string into a short label relative to the current clock.
 */
package com.qualeno.messenger.ui.status

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

// Returns null for blank or unparsable timestamps.
fun relativeStatusTime(iso: String?): String? {
    if (iso.isNullOrBlank()) return null
    return runCatching {
        val then = Instant.parse(iso)
        // The count is truncated to whole minutes. For example, 150 minutes gives "2h ago". A
        // future timestamp gives a negative count, which falls into "Just now".
        val m = ChronoUnit.MINUTES.between(then, Instant.now())
        when {
            m < 1 -> "Just now"
            m < 60 -> "${m}m ago"
            m < 24 * 60 -> "${m / 60}h ago"
            else -> {
                val z = then.atZone(ZoneId.systemDefault())
                z.format(DateTimeFormatter.ofPattern("MMM d, h:mm a"))
            }
        }
    }.getOrNull()
}

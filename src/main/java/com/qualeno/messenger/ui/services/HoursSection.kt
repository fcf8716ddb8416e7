/*
 * Renders a business-hours block: an "Hours" heading, then one small, muted text line per day, in
 * list order.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.qualeno.messenger.data.api.BusinessHoursDayDto

internal class HoursSection(private val days: List<BusinessHoursDayDto>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
    ) {
        Text(
            text = "Hours",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )
        for (d in days) {
            // Only closed == true shows "Closed" and skips the times; a null flag is treated as
            // open. Otherwise missing fields fall back to "Day" or a dash, e.g. day "Mon", open
            // "09:00", close null gives "Mon · 09:00–—".
            val line = if (d.closed == true) "${d.day ?: "Day"} · Closed" else
                "${d.day ?: "Day"} · ${d.open ?: "—"}–${d.close ?: "—"}"
            Text(
                text = line,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

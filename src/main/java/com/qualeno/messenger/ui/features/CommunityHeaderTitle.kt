/*
 * Draws a two-line header: the community name above a one-line subtitle that reports whether this
 * device has muted the community. Both lines read shared state, so Compose redraws the header
 * whenever either value changes.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.qualeno.messenger.data.api.CommunityDto

internal class CommunityHeaderTitle(
    private val community: MutableState<CommunityDto?>,
    private val mutedLocal: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column {
            // Shows a generic label while the community is still null, and cuts long names to one
            // line ending in an ellipsis.
            Text(
                community.value?.name ?: "Community",
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                if (mutedLocal.value) "Muted on this device · QualeNo"
                else "Groups + announcements · QualeNo",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
        }
    }
}

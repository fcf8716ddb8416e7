/*
 * Composable list item that renders a small note in the muted color, naming the country code of
 * the current draft.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.ui.theme.GlColors

internal class EmptyCitiesNote(
    private val draft: MutableState<GeoLadderPath>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The code is read from the draft while composing, so the note shows whatever country the
        // draft holds when the item is drawn.
        Text(
            "No cities for ${readDraft(draft).countryCode} — soft-fail.",
            color = GlColors.OnSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

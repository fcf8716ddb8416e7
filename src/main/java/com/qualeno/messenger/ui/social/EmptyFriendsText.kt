/*
 * Draws the empty-state line of a friends lazy list as a Compose item lambda that takes the item
 * scope, the composer and a changed-bits mask. When the mask and composer allow it, the call skips
 * the whole group. Otherwise it emits one Text whose wording depends on the search text q, with
 * optional trace markers around it.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class EmptyFriendsText(
    private val q: String,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, i: Int) {
        // Skip recomposition when inputs are unchanged and the composer allows it
        if ((i and 0x51) == 0x10 && composer.skipping) {
            // Skipping keeps the Text emitted last time, so nothing new is drawn for this pass.
            composer.skipToGroupEnd()
        } else {
            // Start and end are both gated on isTraceInProgress, so they stay paired; the key and
            // label only name the trace section.
            if (isTraceInProgress()) {
                traceEventStart(-169135906, i, -1, "com.qualeno.messenger.ui.social.FriendsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (FriendsScreen.kt:1044)")
            }
            // A blank q, meaning empty or whitespace only, gives the no-friends hint. Any other q,
            // for example "ann", gives the no-match message, which quotes it.
            Text(
                if (q.isNotBlank()) {
                    "No friends match \"$q\". Use email, phone, or @username above or open Find."
                } else {
                    "No friends yet. Tap + to find people or sync Contacts."
                },
                modifier = Modifier.padding(vertical = 12.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Closes the trace section opened above, only if tracing is active.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

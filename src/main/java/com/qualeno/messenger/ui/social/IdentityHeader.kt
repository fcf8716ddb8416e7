package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.font.FontWeight

/**
 * Header item for the identity lookup of q, shown above its registered matches.
 */
private class IdentityHeader(
    private val q: String,
    private val identityLoading: MutableState<Boolean>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, i: Int) {
        // Skip recomposition when inputs are unchanged and the composer allows it
        if ((i and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The trace start here is paired with the end below, and both run only while tracing
            // is active.
            if (isTraceInProgress()) {
                traceEventStart(1720764132, i, -1, "com.qualeno.messenger.ui.social.FriendsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (FriendsScreen.kt:865)")
            }
            // The wording follows isIdentityLoading, and q is inserted verbatim in both variants.
            Text(
                if (isIdentityLoading(identityLoading)) {
                    "Looking up $q…"
                } else {
                    "Registered matches for $q"
                },
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

/*
 * Draws the heading above the registered-user matches for search text q. The wording switches
 * between a looking-up form and a results form. It is called as a lazy-list item, and it does not
 * use the item scope it receives.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

private class IdentityHeader(
    private val q: String,
    private val identityLoading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The wording follows isIdentityLoading for the shared state; q is fixed at construction,
        // so a new query needs a new instance.
        Text(
            if (isIdentityLoading(identityLoading)) {
                "Looking up $q…"
            } else {
                "Registered matches for $q"
            },
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

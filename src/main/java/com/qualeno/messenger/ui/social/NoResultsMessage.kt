/*
 * Shows the empty-results line of a user list, picking its wording from the search query.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NoResultsMessage(private val query: MutableState<String>) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading query.value recomposes on each edit; after trimming, 2 or more characters pick
        // the not-found text, so " a " shows the browse hint and "ab" the not-found one.
        val s = if (query.value.trim().length >= 2) {
            "No registered user found. Check the email, phone, or @username."
        } else {
            "No public users to show right now. Pull refresh or check visibility settings."
        }
        val bodySmall = MaterialTheme.typography.bodySmall
        Text(
            text = s,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = bodySmall,
        )
    }
}

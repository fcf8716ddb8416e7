/*
 * Builds the Starred chip's text from three states, read again on each composition.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StarredChipLabel(
    private val starredBusyState: MutableState<Boolean>,
    private val starredOnlyState: MutableState<Boolean>,
    private val starredUuidsState: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke() {
        // Both checks must hold to show "Starred…". A load running with the filter off still shows
        // the count, such as "Starred (2)" for two uuids.
        val label = if (isStarredBusy(starredBusyState) && isStarredOnly(starredOnlyState)) {
            "Starred…"
        } else {
            "Starred (${starredUuids(starredUuidsState).size})"
        }
        Text(label)
    }
}

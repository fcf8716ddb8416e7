/*
 * Renders the row at a given list position with the date shown. Clicking the row or toggling mute
 * stores that row's group in the shared viewing or mute-target state.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusFeedGroupDto

private class ItemContent12(
    private val items: List<StatusFeedGroupDto>,
    private val viewing: MutableState<StatusFeedGroupDto?>,
    private val muteTarget: MutableState<StatusFeedGroupDto?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws if index is outside the list's bounds.
        val g = items[index]
        // The lambdas capture g, so each row writes its own group into the shared state.
        StatusFeedRow(
            group = g,
            showDate = true,
            onClick = { viewing.value = g },
            onMuteToggle = { muteTarget.value = g },

            )
    }
}

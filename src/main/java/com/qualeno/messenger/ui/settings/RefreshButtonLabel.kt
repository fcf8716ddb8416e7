package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/**
 * Content of the refresh button. It reads loading on every composition, so the label switches
 * between the ellipsis and Refresh as the flag changes.
 */
private class RefreshButtonLabel(
    private val loading: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        textButton: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skip recomposition when nothing relevant changed.
        if ((changed and 81) != 16 || !composer.skipping) {
            Text(
                text = if (isLoading(loading)) "…" else "Refresh"
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}

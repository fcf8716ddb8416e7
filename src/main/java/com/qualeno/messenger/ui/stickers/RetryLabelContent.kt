/*
 * Shows one Text whose string retryLabel derives from the lastFailKind state, for use as the
 * content of a button row.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class RetryLabelContent(
    private val lastFailKind: MutableState<String?>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(retryLabel(lastFailKind))
    }
}

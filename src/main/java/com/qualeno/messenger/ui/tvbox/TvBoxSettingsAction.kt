/*
 * Top-bar action that shows a settings gear and, when clicked, sets the shared nav state to the
 * settings screen.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TvBoxSettingsAction(
    private val nav: MutableState<TvNav>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        IconButton(onClick = { nav.value = TvNav.Settings }) {
            // The content description gives accessibility services a spoken label for this button,
            // which shows only an icon.
            Icon(Icons.Filled.Settings, contentDescription = "Settings")
        }
    }
}

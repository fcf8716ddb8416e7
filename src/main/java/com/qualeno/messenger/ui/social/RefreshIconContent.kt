/*
 * Provides the refresh button's content, which shows a spinner instead of the icon while loading
 * is true.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * loading.value is read inside the composable, so this content recomposes on its own whenever the
 * flag changes.
 */
internal fun RefreshIconContent(loading: MutableState<Boolean>): @Composable () -> Unit =
    {
        if (loading.value) {
            // Sized at 20 dp with a 2 dp stroke so it fits inside the icon button.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
            )
        } else {
            // The content description gives screen readers a label for the icon.
            Icon(Icons.Default.Refresh, contentDescription = "Refresh")
        }
    }

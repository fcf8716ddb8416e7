/*
 * Keeps a RowScope composable lambda that shows "Retry", usable wherever row-receiver slot
 * content, such as a button body, is expected.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsUpdatesTabScreenKt16 {
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "Retry")
    }
}

/*
 * Stores a lazy-list item lambda that passes the title "Muted updates" to SectionHeader.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object MutedUpdatesHeader {
    val content: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Muted updates")
    }
}

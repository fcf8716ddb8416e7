package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState

/**
 * Writes the same index as DiscoverTabSelect.
 */
internal class BrowseChannelsTabSelect(private val tab: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        tab.value = 1
    }
}

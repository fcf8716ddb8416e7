/*
 * Reusable click callback that hands MediaTab.Links and its tab state to setTab.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class LinksTabClick(
    private val tabState: MutableState<MediaTab>,
) : () -> Unit {
    override fun invoke() {
        setTab(tabState, MediaTab.Links)
    }
}

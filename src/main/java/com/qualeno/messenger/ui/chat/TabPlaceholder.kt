/*
 * Supplies the search field's placeholder text, with a filter hint that matches the currently
 * selected media tab.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class TabPlaceholder(
    private val tab: MutableState<MediaTab>,
):  @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // This when has no else branch, so it must list every MediaTab value, and any new tab
        // needs a hint here before the code compiles.
        val hint = when (tab.value) {
            MediaTab.Photos -> "Filter photos by caption or URL"
            MediaTab.Videos -> "Filter videos by caption"
            MediaTab.Audio -> "Filter voice notes and audio"
            MediaTab.Docs -> "Filter by file name"
            MediaTab.Links -> "Filter by URL or link title"
        }
        Text(hint)
    }
}

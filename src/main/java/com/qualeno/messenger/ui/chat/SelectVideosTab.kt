/*
 * Click handler that switches the shared media tab state to Videos.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class SelectVideosTab(
    private val tab: MutableState<MediaTab>,
): () -> Unit {
    override fun invoke() {
        tab.value = MediaTab.Videos
    }
}

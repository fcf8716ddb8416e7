/*
 * Click handler that switches the shared media tab state to Photos.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class SelectPhotosTab(
    private val tab: MutableState<MediaTab>,
): () -> Unit {
    override fun invoke() {
        tab.value = MediaTab.Photos
    }
}

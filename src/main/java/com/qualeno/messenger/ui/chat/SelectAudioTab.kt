/*
 * Click handler that switches the shared media tab state to Audio.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class SelectAudioTab(
    private val tab: MutableState<MediaTab>,
): () -> Unit {
    override fun invoke() {
        tab.value = MediaTab.Audio
    }
}

package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Opens the tapped photo full screen. */
internal class ChatFullscreenImageAction(
    private val fullscreenImage: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        fullscreenImage.value = url
    }
}

package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Opens the tapped video full screen; the second value is the message uuid (empty when unknown). */
internal class ChatFullscreenVideoAction(
    private val fullscreenVideo: MutableState<Pair<String, String>?>,
) : (String, String?) -> Unit {
    override fun invoke(url: String, messageUuid: String?) {
        fullscreenVideo.value = url to messageUuid.orEmpty()
    }
}

/*
 * Callable that stores a video url together with its optional second string as one fullscreen
 * video pair.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

class FullscreenVideoSetter(
    private val fullscreenVideo: MutableState<Pair<String, String?>?>,
) : (String, String?) -> Unit {
    override fun invoke(url: String, s: String?) {
        fullscreenVideo.value = url to s
    }
}

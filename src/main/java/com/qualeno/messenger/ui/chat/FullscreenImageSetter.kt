/*
 * Callable that stores the given image string as the fullscreen image to show.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

class FullscreenImageSetter(
    private val fullscreenImage: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        fullscreenImage.value = it
    }
}

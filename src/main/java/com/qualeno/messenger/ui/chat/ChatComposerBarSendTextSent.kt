package com.qualeno.messenger.ui.chat

/**
 * Final success tail for a plaintext send: fires the composer's `onSent` callback.
 */
suspend fun sendTextSent(onSent: () -> Unit) {
    // This only fires the callback; it changes no soft tip or busy state.
    onSent()
}

package com.qualeno.messenger.ui.chat

/** Clears prior error then opens the gallery. */
internal class PickFromGalleryAfterClear7(
    private val onClearError: (() -> Unit)?,
    private val onPickFromGallery: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The error is cleared before the gallery opens; a null clear callback is skipped.
        onClearError?.invoke()
        onPickFromGallery()
    }
}

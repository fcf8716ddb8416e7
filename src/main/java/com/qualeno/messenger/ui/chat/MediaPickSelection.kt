package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** The caption typed in the media picker. */
internal fun readCaption(caption: MutableState<String>): String = caption.value

internal fun writeCaption(caption: MutableState<String>, value: String) {
    caption.value = value
}

/** The media item chosen in the picker, or null while none is. */
internal fun readSelected(selected: MutableState<ChatMediaPickItem?>): ChatMediaPickItem? = selected.value

internal fun writeSelected(selected: MutableState<ChatMediaPickItem?>, item: ChatMediaPickItem?) {
    selected.value = item
}

package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** The uuids of the chats ticked in the forward picker. */
internal fun forwardPickerSelected(selected: MutableState<Set<String>>): Set<String> = selected.value

/** Replaces the forward picker's ticked chats with [value]. */
internal fun forwardPickerSetSelected(selected: MutableState<Set<String>>, value: Set<String>) {
    selected.value = value
}

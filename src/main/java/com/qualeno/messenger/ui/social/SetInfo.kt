/*
 * Callback that writes a message into the shared info state, along with the setInfo helper that it
 * and the browse callback use.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

private class SetInfo(
    private val info: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setInfo(info, it)
    }
}

/**
 * Overwrites any earlier message; the value is not trimmed or checked, so an empty string is
 * stored as is.
 */
internal fun setInfo(info: MutableState<String>, value: String) {
    info.value = value
}

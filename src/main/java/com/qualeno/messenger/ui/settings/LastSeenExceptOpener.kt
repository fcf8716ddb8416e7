/*
 * Opens the last-seen exceptions dialog. It does nothing when there is no chat repository or while
 * a privacy update is busy.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository

internal class LastSeenExceptOpener(private val chat: ChatRepository?, private val privacyBusy: MutableState<Boolean>, private val lastSeenExceptSelected: MutableState<Set<Long>>, private val lastSeenExceptBaseline: MutableState<Set<Long>>, private val lastSeenExceptOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        chat ?: return
        if (privacyBusy.value) return
        // Remember the current selection so the dialog can tell what changed.
        lastSeenExceptBaseline.value = lastSeenExceptSelected.value
        // The baseline is copied before opening, so the dialog starts with its selection equal to
        // its baseline.
        lastSeenExceptOpen.value = true
    }
}

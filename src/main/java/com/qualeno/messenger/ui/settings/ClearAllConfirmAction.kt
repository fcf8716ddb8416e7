/*
 * Callback that sets the clear-all confirmation state to true, but only when a repository exists
 * and no clear is running.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository

/** Opens the clear-all confirmation unless a clear is already running. */
internal class ClearAllConfirmAction(
    private val chat: ChatRepository?,
    private val clearingAll: MutableState<Boolean>,
    private val clearAllConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With a null chat, or while clearingAll holds, repeated taps do nothing.
        if (chat != null && !isClearingAll(clearingAll)) {
            setClearAllConfirm(clearAllConfirm, true)
        }
    }
}

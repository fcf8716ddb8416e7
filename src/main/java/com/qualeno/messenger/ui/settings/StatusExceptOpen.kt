/*
 * Opens the status exceptions view by setting its flag, and does nothing when no chat repository
 * is present.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository

internal class StatusExceptOpen(
    private val chat: ChatRepository?,
    private val statusExceptOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (chat == null) return
        statusExceptOpen.value = true
    }
}

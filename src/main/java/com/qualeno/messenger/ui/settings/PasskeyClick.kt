/*
 * Opens the passkey view by setting passkeyOpen when a chat repository is present; with a null
 * repository it sets an error message instead.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository

internal class PasskeyClick(
    private val chat: ChatRepository?,
    private val passkeyOpen: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        if (chat != null) {
            passkeyOpen.value = true
        } else {
            // passkeyOpen stays unchanged on this path.
            error.value = "Sign in again to manage passkeys"
        }
    }
}

/*
 * Opens PIN setup when a chat repository is available; without one it shows an error asking the
 * user to sign in again instead.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository

private class SetPinClick(
        private val chat: ChatRepository?,
        private val pinOpen: MutableState<Boolean>,
        private val error: MutableState<String?>,
    ) : () -> Unit {
        override fun invoke() {
            if (chat != null) pinOpen.setAccountSettingsUi(true)
            else error.setAccountSettingsUi("Sign in again to set PIN")
        }
    }

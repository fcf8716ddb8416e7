/*
 * Sets the caller's showInviteQr state to true; nothing here resets it.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private fun openInviteQr(showInviteQr: MutableState<Boolean>) {
    showInviteQr.value = true
}

/*
 * Menu callback that closes the menu, then raises the flag that shows the invite QR.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class ShowInviteQrAction(private val menuOpen: MutableState<Boolean>, private val showInviteQr: MutableState<Boolean>) : Function0<Unit> { override fun invoke() {
    menuOpen.value = false
    showInviteQr.value = true
} }

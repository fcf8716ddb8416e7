/*
 * Menu callback that first closes the menu and then runs the invite. The invite tries to open the
 * device contacts page. Only when that fails does it switch the screen to the username invite,
 * with any earlier message and error cleared.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState

internal class InviteShareAction(private val menuOpen: MutableState<Boolean>, private val context: Context, private val needsUsernameInvite: MutableState<Boolean>, private val inviteMessage: MutableState<String?>, private val error: MutableState<String?>) : Function0<Unit> { override fun invoke() {
    menuOpen.value = false
    inviteShare(context, needsUsernameInvite, inviteMessage, error)
} }

/**
 * The select-contact menu's invite: opens the contacts page for an email invite, else falls back to
 * the username invite.
 */
internal fun inviteShare(
    context: Context,
    needsUsernameInvite: MutableState<Boolean>,
    inviteMessage: MutableState<String?>,
    error: MutableState<String?>,
) {
    // The flag is reset first so that a successful open leaves the username fallback hidden.
    needsUsernameInvite.value = false
    val tree = ContactsDeviceReader.tryOpenGmailContactsTree(context)
    if (!tree) {
        needsUsernameInvite.value = true
        inviteMessage.value = null
        error.value = null
    }
}

package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState

internal class InviteShareAction(private val menuOpen: MutableState<Boolean>, private val context: Context, private val needsUsernameInvite: MutableState<Boolean>, private val inviteMessage: MutableState<String?>, private val error: MutableState<String?>) : Function0<Unit> { override fun invoke() {
    // The menu closes first, then inviteShare takes over with the invite and error states.
    menuOpen.value = false
    inviteShare(context, needsUsernameInvite, inviteMessage, error)
} }

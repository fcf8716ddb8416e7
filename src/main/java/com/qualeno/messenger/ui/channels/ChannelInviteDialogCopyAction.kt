/*
 * Turns a tap on the copy button into a call to copyLink. It reads the invite URL from Compose
 * state and passes it on, together with the dialog's shared state holders and the context.
 */
package com.qualeno.messenger.ui.channels

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ChannelInviteDialogCopyAction(
    private val inviteUrl: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val busyAction: MutableState<String?>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val lastFailKind: MutableState<String?>,
    private val context: Context,
    private val flash: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The URL is read when the action runs, not when the object is built, so a link loaded
        // later is still used. While the URL is null, the tap does nothing.
        inviteUrl(inviteUrl)?.let {
            copyLink(
                scope,
                busy,
                loading,
                busyAction,
                error,
                softWarn,
                lastFailKind,
                context,
                flash,
                url = it,
            )
        }
    }
}

/**
 * A file-private accessor, so it does not clash with the same-named helpers in other files.
 */
private fun inviteUrl(inviteUrl: MutableState<String?>): String? = inviteUrl.value

/*
 * Runs the channel join dialog's invite join. A private function object forwards each call to
 * joinChannelInvite. That function checks the pasted text, sets the busy flag, then launches the
 * repository call in the given scope. The dialog's state holders are shared and changed in place:
 * busy blocks re-entry, softWarn and error carry messages, flash carries the success notice, and
 * onJoined receives the joined channel's uuid.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private class ChannelJoinInviteDialogJoinClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val raw: MutableState<String>,
    private val softWarn: MutableState<String?>,
    private val error: MutableState<String?>,
    private val flash: MutableState<String>,
    private val channels: ChannelRepository,
    private val onJoined: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        joinChannelInvite(
            scope,
            busy,
            raw,
            softWarn,
            error,
            flash,
            channels,
            onJoined,
        )
    }
}

/**
 * The join dialog's join (runJoin in ChannelJoinInviteDialog) over its state holders; [flash] is
 * empty while no flash shows.
 */
internal fun joinChannelInvite(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    raw: MutableState<String>,
    softWarn: MutableState<String?>,
    error: MutableState<String?>,
    flash: MutableState<String>,
    channels: ChannelRepository,
    onJoined: (String) -> Unit,
) {
    // Repeated clicks do nothing while a join is in flight, because busy stays true until the
    // launched coroutine finishes either branch.
    if (busy.value) return
    val token = tokenFrom(raw.value)
    // When tokenFrom gives a blank token, only the soft warning is set and the error cleared; busy
    // and flash stay as they were.
    if (token.isBlank()) {
        softWarn.value = "Paste an invite link or token."
        error.value = null
        return
    }
    // Set before launching, so a second click during the delay or the request is rejected by the
    // guard above.
    busy.value = true
    error.value = null
    softWarn.value = null
    flash.value = ""
    scope.launch {
        // Brief pause before sending the request.
        delay(80)
        runCatching { channels.joinInvite(token) }
            .onSuccess { body ->
                val uuid = body.channel?.uuid
                // Only a non-blank uuid counts as a join and goes to onJoined; a null channel or a
                // blank uuid falls through to the error branch.
                if (!uuid.isNullOrBlank()) {
                    flash.value = "Following · opening channel"
                    onJoined(uuid)
                } else {
                    // Shows the server message when it is non-blank, otherwise the fixed fallback
                    // text.
                    error.value = body.message?.takeIf { it.isNotBlank() } ?: "Joined, but channel id was missing."
                    softWarn.value = null
                }
            }
            .onFailure { e ->
                softWarn.value = "Couldn't join · invite still shown"
                error.value = null
                val detail = ApiError.message(e)
                // The detail replaces the generic warning only if it has 12 to 72 characters and
                // doesn't contain "Couldn't join" in any letter case. A 40-character message is
                // shown followed by " · invite still shown"; a 5-character one leaves the generic
                // text.
                if (detail.isNotBlank() && detail.length in 12..72 && !detail.contains("Couldn't join", true)) {
                    softWarn.value = "$detail · invite still shown"
                }
            }
        // Runs after either branch, which re-enables joining.
        busy.value = false
    }
}

package com.qualeno.messenger

import android.content.Context
import android.net.Uri
import androidx.navigation.NavHostController
import com.qualeno.messenger.data.KnownCallersStore

/**
 * Opens the call screen for a call this user places in [conversationUuid]. [mediaMode] is "audio"
 * or "video", [mediaKind] the room mode ("p2p" or "sfu"). A peer this user calls counts as a known
 * caller from then on, so their calls ring even with "silence unknown callers" on.
 *
 * Both call helpers open the one call route:
 * `call?conversationUuid={conversationUuid}&title={title}&mediaMode={mediaMode}&roomMode={roomMode}&calleeId={calleeId}&incomingCallUuid={incomingCallUuid}`
 * (all strings; calleeId is absent when there is no single peer, incomingCallUuid only for an
 * incoming call).
 */
internal fun openOutgoingCall(
    context: Context,
    @Suppress("UNUSED_PARAMETER") container: AppContainer,
    nav: NavHostController,
    conversationUuid: String,
    title: String,
    mediaMode: String,
    peerUserId: Long?,
    mediaKind: String,
) {
    peerUserId?.let { KnownCallersStore(context).mark(it) }
    nav.navigate(
        buildString {
            append("call?conversationUuid=").append(Uri.encode(conversationUuid))
            append("&title=").append(Uri.encode(title))
            append("&mediaMode=").append(Uri.encode(mediaMode))
            append("&roomMode=").append(Uri.encode(mediaKind))
            if (peerUserId != null) append("&calleeId=").append(peerUserId)
        },
    )
}

/**
 * Opens the call screen for the ringing call [callUuid]; [mode] is its media mode. Single-top, so
 * a second ring for the call on screen does not stack another copy.
 */
internal fun openIncomingCall(
    nav: NavHostController,
    callUuid: String,
    title: String,
    mode: String,
) {
    nav.navigate(
        "call?incomingCallUuid=${Uri.encode(callUuid)}&title=${Uri.encode(title)}&mediaMode=${Uri.encode(mode)}",
        OpenIncomingCallNavOptions,
    )
}

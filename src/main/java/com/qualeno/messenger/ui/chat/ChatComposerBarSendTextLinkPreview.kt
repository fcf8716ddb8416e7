package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository

/**
 * Best-effort: refreshes the peer public key when it is missing and requests
 * a link preview for [urlForPreview]. Failures are ignored.
 */
suspend fun sendTextLinkPreview(
    peerPublicKey: String?,
    urlForPreview: String?,
    refreshPeerPublicKey: (suspend () -> String?)?,
    chat: ChatRepository,
) {
    // A blank key counts as missing. A null refresher skips the refresh, and any thrown error is
    // swallowed.
    if (peerPublicKey.isNullOrBlank()) {
        runCatching { refreshPeerPublicKey?.invoke() }
    }
    if (urlForPreview.isNullOrBlank()) return
    // The preview result is discarded, and any failure is swallowed.
    runCatching { chat.linkPreview(urlForPreview) }
}

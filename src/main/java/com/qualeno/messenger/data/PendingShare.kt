package com.qualeno.messenger.data

import android.net.Uri

/**
 * Text and/or URIs shared into the app.
 */
data class PendingShare(
    val text: String?,
    val uris: List<Uri>,
    /** MIME type of the shared content, if known. */
    val mimeType: String?
) {
    /**
     * Whitespace-only text with no URIs counts as empty.
     */
    val isEmpty: Boolean get() = text.isNullOrBlank() && uris.isEmpty()
}

package com.qualeno.messenger.ui.features

import java.io.File

/**
 * One open view-once item. deleteLocalFile defaults to null when there is no local copy to remove.
 */
data class ViewOnceSession(
    val url: String,
    val type: String,
    val messageUuid: String,
    val expiresHint: String? = null,
    /** Local file to delete when the view-once session ends. */
    val deleteLocalFile: File? = null,
)

/*
 * Holds one picked media entry: its Uri, a video flag and a numeric id.
 */
package com.qualeno.messenger.ui.chat

import android.net.Uri

data class ChatMediaPickItem(
    val uri: Uri,
    val isVideo: Boolean,
    val id: Long,
)

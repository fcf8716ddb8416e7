package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * While the upload is still pending and no re-download is forced, the remote
 * URL is dropped so [resolveVoiceLocalPath] relies on the local file.
 */
internal suspend fun resolveLocalPath(
    context: Context,
    pendingUpload: Boolean,
    remote: String?,
    local: String?,
    messageUuid: String,
    forceRedownload: MutableState<Boolean>,
): String? = resolveVoiceLocalPath(
    context,
    if (!forceRedownload.value && pendingUpload) null else remote,
    local,
    messageUuid,
    forceRedownload.value,
)

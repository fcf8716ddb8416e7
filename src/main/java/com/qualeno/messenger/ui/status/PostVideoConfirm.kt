/*
 * Builds the confirm handler for posting, forwarding every argument in the same order to
 * postVideo.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StatusRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Matches PostVideoClick exactly: both reach postVideo with the same scope, states, repository and
 * callbacks, so keep them in step.
 */
private fun PostVideoConfirm(
    scope: CoroutineScope,
    videoFile: MutableState<File?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    softWarn: MutableState<String?>,
    statuses: StatusRepository,
    caption: MutableState<String>,
    onPosted: () -> Unit,
    onDismiss: () -> Unit,
): () -> Unit = {
    postVideo(
        scope, videoFile, error, busy, softWarn, statuses, caption, onPosted, onDismiss
    )
}

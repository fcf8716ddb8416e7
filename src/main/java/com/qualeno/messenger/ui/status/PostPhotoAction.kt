/*
 * Turns postPhoto into a no-argument callback. It forwards the scope, image file, caption,
 * repository, busy flag, feedback states and both callbacks without changing them. Any validation,
 * the busy toggling, and whether onPosted or onDismiss runs are all decided inside postPhoto.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StatusRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope

private class PostPhotoAction(
    private val scope: CoroutineScope,
    private val imageFile: MutableState<File?>,
    private val lastFailKind: MutableState<String?>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val statuses: StatusRepository,
    private val caption: MutableState<String>,
    private val onPosted: () -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        postPhoto(
            this.scope,
            this.imageFile,
            this.lastFailKind,
            this.error,
            this.softWarn,
            this.busy,
            this.statuses,
            this.caption,
            this.onPosted,
            this.onDismiss,
        )
    }

}

/*
 * Makes the same postPhoto call as PostPhotoAction, with identical arguments in the same order, so
 * posting from the chooser behaves the same as the other post path. A change to the argument list
 * of postPhoto must be made in both classes, because the parameters are passed by position.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.StatusRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope

private class PostPhotoFromChooserAction(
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

/*
 * Builds the handler that drops the chosen video. It calls dismissHonesty, reopens the chooser and
 * sets both the video Uri and the video file to null.
 */
package com.qualeno.messenger.ui.status

import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File

/**
 * videoUri and videoFile are both set to null here, so they are cleared together.
 */
private fun ClearVideoSelection(
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    showChooser: MutableState<Boolean>,
    videoUri: MutableState<Uri?>,
    videoFile: MutableState<File?>,
): () -> Unit = {
    dismissHonesty(error, softWarn)
    setShowChooser(showChooser, true)
    videoUri.value = null
    videoFile.value = null
}

private fun setShowChooser(showChooser: MutableState<Boolean>, value: Boolean) { showChooser.value = value }

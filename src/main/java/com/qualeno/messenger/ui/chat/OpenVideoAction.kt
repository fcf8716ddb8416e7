/*
 * Opens a video in an external app. A saved file in localFile is tried first through
 * MediaGallerySaver; otherwise an ACTION_VIEW intent is built from localPath. Failures from either
 * route go to onError.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.MediaGallerySaver

import java.io.File

private class OpenVideoAction(
    private val context: Context,
    private val localFile: MutableState<File?>,
    private val localPath: String,
    private val onError: (String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val saved = localFile.value
        if (saved != null) {
            MediaGallerySaver.openFile(context, saved, "video/*").also { opened ->
                if (!opened.ok) onError(opened.message)
            }
            // Returning here means a failed saved-file open never falls through to the intent
            // route.
            return
        }
        // Any exception, such as no app matching the intent, becomes the same fixed message.
        runCatching {
            val implicit =
                Intent(Intent.ACTION_VIEW, Uri.parse(localPath)).apply {
                    setDataAndType(Uri.parse(localPath), "video/*")
                    // NEW_TASK lets startActivity work from a non-Activity context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            context.startActivity(implicit)
        }.onFailure { onError("No app can play this video") }
    }
}

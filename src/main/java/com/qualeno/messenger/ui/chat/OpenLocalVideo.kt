package com.qualeno.messenger.ui.chat

import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.MediaGallerySaver

import java.io.File

private class OpenLocalVideo(
    private val localFile: MutableState<File?>,
    private val context: Context,
) : () -> Unit {
    /**
     * Does nothing while no file is downloaded; unlike OpenVideoAction, there is no URI fallback.
     */
    override fun invoke() {
        // Hand the downloaded file to an external player; the result is ignored.
        localFile.value?.let { MediaGallerySaver.openFile(context, it, "video/*") }
    }
}

package com.qualeno.messenger.ui.chat

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.qualeno.messenger.data.LocalReceivedMediaCache
import com.qualeno.messenger.data.MediaGallerySaver
import com.qualeno.messenger.data.SavedMediaKind
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Releases the voice bubble's player and gives back its audio focus; the state holders end up
 * cleared (no player, not playing, not preparing, no focus request). Errors from release are
 * ignored.
 */
internal fun releasePlayer(
    context: Context,
    player: MutableState<ExoPlayer?>,
    playing: MutableState<Boolean>,
    preparing: MutableState<Boolean>,
    focusRequest: MutableState<AudioFocusRequest?>,
) {
    runCatching { player.value?.release() }
    player.value = null
    playing.value = false
    preparing.value = false
    val request = focusRequest.value
    if (request != null) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        runCatching { audio?.abandonAudioFocusRequest(request) }
        focusRequest.value = null
    }
}

/**
 * A playable local path for a voice message: the local copy [local] (a path or file: URI) when it
 * exists and no re-download is forced; else [remote] downloaded into the playback cache and kept
 * for [messageUuid]. Null when neither gives a non-empty file.
 */
internal suspend fun resolveVoiceLocalPath(
    context: Context,
    remote: String?,
    local: String?,
    messageUuid: String,
    forceRedownload: Boolean,
): String? = withContext(Dispatchers.IO) {
    val localFile = local?.let { if (it.startsWith("file:", ignoreCase = true)) Uri.parse(it).path else it }
        ?.let { File(it) }
        ?.takeIf { it.isFile && it.length() > 0L }
    if (localFile != null && !forceRedownload) return@withContext localFile.absolutePath
    val url = remote?.takeIf { it.startsWith("http", ignoreCase = true) } ?: return@withContext localFile?.absolutePath
    val name = url.substringBefore('?').substringAfterLast('/')
        .takeIf { it.contains('.') && it.length in 3..120 }
        ?: "voice.m4a"
    val file = runCatching {
        MediaGallerySaver.cacheForPlayback(context, remoteUrl = url, displayName = name, kind = SavedMediaKind.Document)
    }.getOrNull()?.takeIf { it.exists() && it.length() > 0L } ?: return@withContext localFile?.absolutePath
    if (messageUuid.isNotBlank()) runCatching { LocalReceivedMediaCache(context).remember(messageUuid, file) }
    file.absolutePath
}

package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Tries one download of the remote image into local storage; otherwise switches
 * between the local and remote source if the other one has not been tried yet.
 */
private suspend fun retryImageDownload(
  remote: String?,
  context: Context,
  messageUuid: String,
  activeUrl: String?,
  local: String?,
  coilReady: MutableState<Boolean>,
  softFailAttempted: MutableState<Boolean>,
  useLocal: MutableState<Boolean>,
  downloadedLocal: MutableState<String?>,
  retryKey: MutableState<Int>,
  triedRemote: MutableState<Boolean>,
  triedLocal: MutableState<Boolean>,
) {
  // Once an image has loaded, there is nothing left to retry.
  if (coilReady.value) return
  if (!softFailAttempted.value && !useLocal.value && !remote.isNullOrBlank()) {
    // Set before downloading, so a failed or concurrent call never starts a second persist of the
    // same image.
    softFailAttempted.value = true
    val path = persistReceivedImage(context, remote, messageUuid)
    if (!path.isNullOrBlank()) {
      downloadedLocal.value = path
      useLocal.value = true
      // Changing retryKey gives a reload something new to key on, even when the path equals an
      // earlier one.
      retryKey.value = retryKey.value + 1
      return
    }
  }
  when {
    // Each source is switched to at most once, which stops endless local/remote ping-pong. If
    // neither branch matches, nothing changes.
    useLocal.value && !remote.isNullOrBlank() && remote != activeUrl && !triedRemote.value -> {
      triedLocal.value = true
      useLocal.value = false
      retryKey.value = retryKey.value + 1
    }
    !useLocal.value && !local.isNullOrBlank() && local != activeUrl && !triedLocal.value -> {
      triedRemote.value = true
      useLocal.value = true
      retryKey.value = retryKey.value + 1
    }
  }
}

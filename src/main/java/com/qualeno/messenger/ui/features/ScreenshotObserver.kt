package com.qualeno.messenger.ui.features

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

import androidx.compose.runtime.MutableState

class ScreenshotObserver internal constructor(
  private val onPossibleScreenshot: (() -> Unit)?,
  private val screenshotNoted: MutableState<Boolean>,
  handler: Handler,
) : ContentObserver(handler) {
  /**
   * A null uri becomes an empty string and never matches.
   */
  override fun onChange(
    selfChange: Boolean,
    uri: Uri?,
  ) {
    // Checked first so later changes do nothing once a capture has been noted in the shared state.
    if (screenshotNoted.value) return
    // A changed media URI that mentions a screenshot is taken as a likely capture; reported once.
    val path = uri?.toString().orEmpty()
    if (path.contains("screenshot", ignoreCase = true) ||
      path.contains("ScreenCapture", ignoreCase = true)
    ) {
      screenshotNoted.value = true
      onPossibleScreenshot?.invoke()
    }
  }
}

/*
 * Undoes a view-once screen's protections when its Compose effect is disposed: clears FLAG_SECURE
 * on the window, stops screenshot watching, and wipes the local media copy.
 */
package com.qualeno.messenger.ui.features

import android.content.Context
import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import com.qualeno.messenger.crypto.ViewOnceMediaOpen

import java.io.File

class ViewOnceSecureDispose(
  private val window: Window?,
  private val scope: DisposableEffectScope,
  private val deleteLocalFile: File,
  private val context: Context,
  private val observer: ScreenshotObserver,
) : DisposableEffectResult {
  override fun dispose() {
    window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    // Unregistering is wrapped so that a failure there still lets the local file be wiped.
    runCatching { context.contentResolver.unregisterContentObserver(observer) }
    ViewOnceMediaOpen.wipeLocal(deleteLocalFile)
  }
}

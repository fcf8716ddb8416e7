/*
 * Saves the contact QR image to the device gallery. A null bitmap is reported at once. Otherwise
 * the action marks itself busy and runs the save off the main thread. Afterwards it writes a
 * status message to info and either copies that message to error or clears error.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Saves the QR bitmap to the gallery on the IO dispatcher and reports the outcome.
 */
internal class QrContactCardSaveToPhotosAction(
  private val qrBmp: Bitmap?,
  private val scope: CoroutineScope,
  private val error: MutableState<String?>,
  private val actionBusy: MutableState<Boolean>,
  private val context: Context,
  private val info: MutableState<String?>
) : Function0<Unit> {
  override fun invoke() {
    // Returning before the busy flag is set means a missing bitmap never leaves the UI busy.
    val bmp = qrBmp ?: run {
      setError(error, "QR not ready to save.")
      return
    }
    setActionBusy(actionBusy, true)
    scope.launch {
      // The save runs on the IO dispatcher so disk writes don't block the caller's dispatcher.
      // State is updated afterwards on the scope's own dispatcher.
      val ok: Boolean = withContext(Dispatchers.IO) {
        saveQrBitmapToGallery(context, bmp)
      }
      setInfo(info, if (ok) "QR saved to Photos" else "Could not save QR")
      // On failure, error repeats the info text set just above.
      if (!ok) setError(error, getInfo(info))
      else setError(error, null)
      setActionBusy(actionBusy, false)
    }
  }
}

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }

private fun setActionBusy(actionBusy: MutableState<Boolean>, value: Boolean) { actionBusy.value = value }

private fun setInfo(info: MutableState<String?>, value: String?) { info.value = value }

private fun getInfo(info: MutableState<String?>): String? = info.value

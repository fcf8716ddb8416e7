/*
 * Opens the system share sheet for the contact card, passing a text payload and the QR bitmap,
 * which may be null. Unlike the save action, it runs synchronously, so busy is set and cleared
 * within one call. The outcome lands in info and, on failure, in error.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

/**
 * Shares the contact card, preferring the share text, then the share URL,
 * then the raw QR payload.
 */
internal class QrContactCardShareAction(
  private val context: Context,
  private val qrBmp: Bitmap?,
  private val shareText: MutableState<String?>,
  private val shareUrl: MutableState<String?>,
  private val qrPayload: MutableState<String?>,
  private val error: MutableState<String?>,
  private val actionBusy: MutableState<Boolean>,
  private val info: MutableState<String?>
) : Function0<Unit> {
  override fun invoke() {
    // Each fallback applies only on null: a blank non-null share text wins here, then fails the
    // check below and yields the "nothing to share" error.
    val payload = getShareText(shareText) ?: getShareUrl(shareUrl) ?: getQrPayload(qrPayload)
    if (!payload.isNullOrBlank()) {
      setActionBusy(actionBusy, true)
      val ok = shareContactQr(context, payload, qrBmp)
      setInfo(info, if (ok) "Share sheet opened" else "Could not open share sheet")
      // A successful share leaves any earlier error message in place.
      if (!ok) setError(error, getInfo(info))
      setActionBusy(actionBusy, false)
    } else {
      // Busy is never set on this path, and info keeps its previous value.
      setError(error, "Nothing to share yet — wait for your card to load.")
    }
  }
}

private fun getShareText(shareText: MutableState<String?>): String? = shareText.value

private fun getShareUrl(shareUrl: MutableState<String?>): String? = shareUrl.value

private fun getQrPayload(qrPayload: MutableState<String?>): String? = qrPayload.value

private fun setActionBusy(actionBusy: MutableState<Boolean>, value: Boolean) { actionBusy.value = value }

private fun setInfo(info: MutableState<String?>, value: String?) { info.value = value }

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }

private fun getInfo(info: MutableState<String?>): String? = info.value

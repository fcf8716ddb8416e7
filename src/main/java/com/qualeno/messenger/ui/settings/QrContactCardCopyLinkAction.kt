/*
 * Copies a link to the clipboard when the user taps it, reading the share URL and QR payload state
 * at tap time and reporting success through the info and error states.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Copies the share URL, or the raw QR payload when there is none, to the clipboard.
 */
internal class QrContactCardCopyLinkAction(
  private val context: Context,
  private val shareUrl: MutableState<String?>,
  private val qrPayload: MutableState<String?>,
  private val info: MutableState<String?>,
  private val error: MutableState<String?>
) : Function0<Unit> {
  override fun invoke() {
    // The fallback applies only when the share URL is null, so a blank but non-null URL is chosen
    // and then skipped below, and nothing is copied.
    val link = getShareUrl(shareUrl) ?: getQrPayload(qrPayload)
    // With nothing to copy, info and error keep their current values.
    if (!link.isNullOrBlank()) {
      copyPlain(context, link)
      setInfo(info, "Link copied")
      setError(error, null)
    }
  }
}

private fun getShareUrl(shareUrl: MutableState<String?>): String? = shareUrl.value

private fun getQrPayload(qrPayload: MutableState<String?>): String? = qrPayload.value

private fun setInfo(info: MutableState<String?>, value: String?) { info.value = value }

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }

/*
 * Turns an incoming share intent into a PendingShare. ACTION_SEND takes one stream URI and
 * ACTION_SEND_MULTIPLE takes a URI list, and both keep the trimmed text and the intent's MIME
 * type. Other actions, a null intent and shares whose PendingShare has isEmpty set yield null.
 */
package com.qualeno.messenger.data

import android.content.Intent
import android.net.Uri
import android.os.Build

object ShareIntentParser {
  fun parse(intent: Intent?): PendingShare? {
    if (intent == null) return null
    return when (intent.action) {
      Intent.ACTION_SEND -> {
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()?.takeIf { it.isNotBlank() }
        // From API 33 the typed getParcelableExtra overload is used, while older releases use the
        // deprecated untyped call followed by an as? cast.
        val stream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        } else {
          @Suppress("DEPRECATION")
          intent.getParcelableExtra(Intent.EXTRA_STREAM) as? Uri
        }
        PendingShare(
          text = text,
          uris = listOfNotNull(stream),
          mimeType = intent.type,
        ).takeIf { !it.isEmpty }
      }
      Intent.ACTION_SEND_MULTIPLE -> {
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()?.takeIf { it.isNotBlank() }
        val uris = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
        } else {
          @Suppress("DEPRECATION")
          intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
        }.orEmpty()
        PendingShare(
          text = text,
          uris = uris,
          mimeType = intent.type,
        ).takeIf { !it.isEmpty }
      }
      else -> null
    }
  }
}

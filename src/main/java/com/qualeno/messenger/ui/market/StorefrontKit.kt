package com.qualeno.messenger.ui.market

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Small helpers the market screens share. */
object StorefrontKit {
    /** Puts plain text on the system clipboard. */
    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("QualeNo", text))
    }
}

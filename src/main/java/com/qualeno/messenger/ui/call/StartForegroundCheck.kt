package com.qualeno.messenger.ui.call

import android.content.Context
import com.qualeno.messenger.call.CallForegroundService

/**
 * Starts the call foreground service and reports whether it was promoted
 * to the foreground. A blank title falls back to "Call".
 */
internal suspend fun startForegroundCheck(
    context: Context,
    title: String,
    uuid: String,
    mediaMode: String,
): Boolean {
    // ifBlank also covers whitespace-only titles, so "  " becomes "Call".
    return CallForegroundService.startAndAwaitPromoted(
        context,
        title.ifBlank { "Call" },
        uuid,
        mediaMode,
        true,
    )
}

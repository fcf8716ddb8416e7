/*
 * Forwards the voice message URL to resolveVoicePlayPath and returns its nullable result.
 */
package com.qualeno.messenger.ui.voice

import android.content.Context

internal suspend fun resolveVoiceSource(context: Context, playUrl: String): String? {
    return resolveVoicePlayPath(context, playUrl)
}

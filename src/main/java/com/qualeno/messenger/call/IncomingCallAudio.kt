/*
 * Keeps one lazily created CallRingPlayer per process, bound to the application context, and
 * passes it ring text from IceServersCache when the last fetch enabled it.
 */
package com.qualeno.messenger.call

import android.content.Context
import com.qualeno.messenger.data.SettingsPrefs

/**
 * Holds the shared ring player for incoming calls: warms TTS and starts/stops the ring.
 */
object IncomingCallAudio {
    @Volatile
    private var player: CallRingPlayer? = null

    /**
     * Synchronized so that two first callers cannot build two players.
     */
    @Synchronized
    fun get(context: Context): CallRingPlayer {
        val p = player
        if (p != null) return p
        return CallRingPlayer(context.applicationContext).also { player = it }
    }

    fun warm(context: Context) {
        get(context).warmTts()
    }

    fun startIncoming(context: Context, prefs: SettingsPrefs, peerUserId: Long? = null) {
        val overrideText = if (IceServersCache.lastRingTtsEnabled) IceServersCache.lastRingTtsText else null
        get(context).startIncoming(prefs, peerUserId, overrideText)
    }

    fun stop() {
        player?.stop()
    }
}

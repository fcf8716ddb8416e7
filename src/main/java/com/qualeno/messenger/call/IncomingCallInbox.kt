/*
 * Turns incoming-call signals into Ring events for collectors of events and drops repeats of the
 * same call. A uuid is skipped while its overlay is showing (up to 70 s) or within 12 s of last
 * being presented. The last presented uuid, the overlay uuid and an 8 s answer-handoff window are
 * each a single volatile slot with no lock, so a newer call replaces the older one's state. Every
 * step that presents a call also calls markPresented, which feeds the deduplication check.
 */
package com.qualeno.messenger.call

import android.util.Log
import com.qualeno.messenger.AppForeground
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Single owner of ringing-call presentation, with dedupe and overlay tracking.
 */
object IncomingCallInbox {
    private const val TAG = "IncomingCallInbox"
    private const val DEDUPE_MS = 12_000L
    private const val OVERLAY_TTL_MS = 70_000L

    data class Ring(
        val uuid: String,
        val title: String,
        val mediaMode: String,
        val roomMode: String = "p2p",
    )

    /**
     * Holds up to eight undelivered rings for slow collectors and drops the oldest beyond that, so
     * tryEmit does not fail. When there is no collector at all, the ring is not kept.
     */
    private val _events = MutableSharedFlow<Ring>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<Ring> = _events.asSharedFlow()

    @Volatile private var lastUuid: String? = null
    @Volatile private var lastAtMs: Long = 0L
    @Volatile private var overlayUuid: String? = null
    @Volatile private var overlayAtMs: Long = 0L
    @Volatile private var handoffUuid: String? = null
    @Volatile private var handoffUntilMs: Long = 0L

    fun offer(uuid: String, title: String, mediaMode: String, roomMode: String = "p2p") {
        if (uuid.isBlank()) return
        if (wasRecentlyPresented(uuid)) {
            Log.d(TAG, "dedupe uuid=$uuid")
            return
        }
        // Marked before emitting, so even a ring that no one collects blocks repeats of that uuid
        // for the dedupe window.
        markPresented(uuid)
        val ring = Ring(
            uuid = uuid,
            title = title.ifBlank { "Incoming call" },
            mediaMode = mediaMode.ifBlank { "audio" },
            roomMode = roomMode.ifBlank { "p2p" },
        )
        val emitted = _events.tryEmit(ring)
        Log.i(TAG, "offer uuid=$uuid mode=${ring.mediaMode} emitted=$emitted")
    }

    fun markPresented(uuid: String) {
        if (uuid.isBlank()) return
        lastUuid = uuid
        lastAtMs = System.currentTimeMillis()
    }

    /**
     * Only the most recent uuid is remembered. After a different call is presented, an earlier
     * uuid is no longer deduplicated unless its overlay is still showing.
     */
    fun wasRecentlyPresented(uuid: String): Boolean {
        if (uuid.isBlank()) return false
        if (isOverlayShowing(uuid)) return true
        val now = System.currentTimeMillis()
        return uuid == lastUuid && (now - lastAtMs) < DEDUPE_MS
    }

    fun markOverlayShowing(uuid: String) {
        if (uuid.isBlank()) return
        overlayUuid = uuid
        overlayAtMs = System.currentTimeMillis()
        markPresented(uuid)
        Log.i(TAG, "overlay showing uuid=$uuid")
    }

    /**
     * A null or blank uuid clears whatever overlay is recorded; any other uuid clears only a
     * matching one.
     */
    fun clearOverlay(uuid: String? = null) {
        if (overlayUuid == null) return
        if (!uuid.isNullOrBlank() && overlayUuid != uuid) return
        Log.i(TAG, "overlay clear uuid=$overlayUuid")
        overlayUuid = null
        overlayAtMs = 0L
    }

    /**
     * Marks an answered call so its full-screen overlay is suppressed for a short time.
     */
    fun markAnswerHandoff(uuid: String) {
        if (uuid.isBlank()) return
        markPresented(uuid)
        handoffUuid = uuid
        handoffUntilMs = System.currentTimeMillis() + 8_000L
        Log.i(TAG, "answer handoff uuid=$uuid")
    }

    /**
     * An active handoff suppresses the overlay whatever the UI state. Otherwise suppression needs
     * a recent presentation, no overlay already showing for this uuid, and an interactive main UI.
     * A showing overlay makes wasRecentlyPresented true, but the next check then returns false.
     */
    fun shouldSuppressOverlay(uuid: String): Boolean {
        if (uuid.isBlank()) return false
        if (uuid == handoffUuid && System.currentTimeMillis() < handoffUntilMs) return true
        if (!wasRecentlyPresented(uuid)) return false
        if (isOverlayShowing(uuid)) return false
        return AppForeground.isMainUiInteractive()
    }

    fun isOverlayShowing(uuid: String): Boolean {
        if (uuid.isBlank() || uuid != overlayUuid) return false
        val now = System.currentTimeMillis()
        // An overlay older than 70 s is treated as gone and cleared here, so this check can change
        // state.
        if (now - overlayAtMs > OVERLAY_TTL_MS) {
            Log.w(TAG, "overlay TTL expired uuid=$uuid ageMs=${now - overlayAtMs}")
            overlayUuid = null
            overlayAtMs = 0L
            return false
        }
        return true
    }
}

/*
 * Logs per-call timing marks to logcat for push received, ring shown, answer tapped and audio
 * connected. Each mark call trims the id and ignores a blank one. Each stage records only its
 * first time; repeat calls for that stage do nothing. markAudioConnected logs the deltas and
 * removes the entry, while clear removes it without logging.
 */
package com.qualeno.messenger.call

import android.os.SystemClock
import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * Minimal timing breadcrumbs (logcat) for push → ring → answer → audio connected.
 */
internal object CallTimingMetrics {
    private const val TAG = "CallTiming"
    /**
     * Keyed by the trimmed call id. An entry stays until markAudioConnected or clear removes it.
     */
    private val byCall = ConcurrentHashMap<String, Marks>()

    /**
     * 0L means the stage has not been recorded yet. The mark functions test for that value before
     * setting a time.
     */
    private data class Marks(
        var pushElapsed: Long = 0L,
        var ringElapsed: Long = 0L,
        var answerElapsed: Long = 0L,
    )

    fun markPushReceived(callUuid: String?) {
        val id = callUuid?.trim().orEmpty()
        if (id.isBlank()) return
        val marks = byCall.getOrPut(id) { Marks() }
        // Only the first push is stored, so a duplicate push keeps the earliest time.
        if (marks.pushElapsed == 0L) {
            marks.pushElapsed = SystemClock.elapsedRealtime()
            Log.i(TAG, "push_received call=$id t=${marks.pushElapsed}")
        }
    }

    fun markRingShown(callUuid: String?) {
        val id = callUuid?.trim().orEmpty()
        if (id.isBlank()) return
        val marks = byCall.getOrPut(id) { Marks() }
        if (marks.ringElapsed == 0L) {
            marks.ringElapsed = SystemClock.elapsedRealtime()
            val pushToRing = marks.ringElapsed - marks.pushElapsed
            // Logs -1 when no push was marked, instead of a meaningless delta from zero. For
            // example, push at 4200 and ring at 5000 logs 800.
            Log.i(TAG, "ring_shown call=$id push_to_ring_ms=${if (marks.pushElapsed > 0L) pushToRing else -1L}")
        }
    }

    fun markAnswerTap(callUuid: String?) {
        val id = callUuid?.trim().orEmpty()
        if (id.isBlank()) return
        val marks = byCall.getOrPut(id) { Marks() }
        if (marks.answerElapsed == 0L) {
            marks.answerElapsed = SystemClock.elapsedRealtime()
            Log.i(TAG, "answer_tap call=$id t=${marks.answerElapsed}")
        }
    }

    fun markAudioConnected(callUuid: String?) {
        val id = callUuid?.trim().orEmpty()
        if (id.isBlank()) return
        // Unlike the other marks, this does not create an entry. If no earlier mark exists for the
        // id, nothing is logged.
        val marks = byCall[id] ?: return
        val now = SystemClock.elapsedRealtime()
        val answerToAudio = if (marks.answerElapsed > 0L) now - marks.answerElapsed else -1L
        val pushToAudio = if (marks.pushElapsed > 0L) now - marks.pushElapsed else -1L
        Log.i(
            TAG,
            "audio_connected call=$id answer_to_audio_ms=$answerToAudio push_to_audio_ms=$pushToAudio",
        )
        // Removing the entry ends tracking for the call. A later mark with the same id starts a
        // new Marks with all times unset.
        byCall.remove(id)
    }

    fun clear(callUuid: String?) {
        val id = callUuid?.trim().orEmpty()
        if (id.isNotBlank()) byCall.remove(id)
    }
}

/*
 * Holds the live-caption strings and derives the caption hint, the overlay placeholder and the
 * control label from boolean state. softTip checks its flags in a fixed priority, and every branch
 * ends with " · " plus PARTIAL. The other helpers are small busy/active switches, and nothing is
 * stored between calls.
 */
package com.qualeno.messenger.call

/**
 * Copy for in-call live captions.
 *
 * Captions are **OEM `SpeechRecognizer` best-effort** — **not** cloud STT parity and
 * not synced to peers. All copy stays Partial / local-only.
 */
object CallCaptionsHonesty {
    const val PARTIAL = "OEM SpeechRecognizer / in-call ASR · Partial until live prove"
    const val LOCAL_ONLY = "Captions are local-only · not synced to peers"
    const val LIMITS = "Captions are best-effort · OEM limits apply"
    const val UNAVAILABLE = "Live captions aren’t available on this device."
    const val NO_MATCH = "No speech matched yet…"
    const val NOT_CLOUD = "OEM recognizer needed a network hop — not cloud caption parity"
    const val MIC_CONFLICT = "Call audio may block captions on this OEM · not live-proven"
    const val HOLD = "Resume the call before enabling captions."
    const val PIP = "Exit PiP before enabling captions."
    const val MINI = "Expand the call before enabling captions."
    const val NOT_JOINED = "Join the call before enabling captions."
    const val RECORDING = "Stop recording first — captions may conflict with mic capture on this OEM."
    const val RETRY_BUSY = "Retrying…"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val EMPTY_NO_TEXT = "No caption text yet…"
    const val WAITING_SPEECH = "Waiting for speech…"
    const val LISTENING = "Listening… best-effort on this device (not cloud STT)"
    const val EMPTY_STARTING = "Captions starting…"
    const val BUSY = "Captions still starting…"
    const val BUSY_LABEL = "CC…"
    const val BUSY_STOP = "Still stopping captions…"
    const val LABEL_ON = "CC on"
    const val LABEL_OFF = "Captions"
    const val EMPTY_OVERLAY = "No captions yet · speak near this device"

    /**
     * The first true flag wins. Stopping outranks starting, and starting outranks the empty and
     * blocker states. active is checked only when nothing else is set, and softTip() with no flags
     * gives "LIMITS · PARTIAL".
     */
    fun softTip(
        active: Boolean = false,
        busy: Boolean = false,
        empty: Boolean = false,
        error: Boolean = false,
        unavailable: Boolean = false,
        pip: Boolean = false,
        mini: Boolean = false,
        hold: Boolean = false,
        notJoined: Boolean = false,
        recording: Boolean = false,
        busyStop: Boolean = false,
    ): String = when {
        busyStop -> "$BUSY_STOP · $PARTIAL"
        // While busy, active picks the text: busy without active gives "Captions still starting…",
        // and busy with active gives "Captions starting…".
        busy && !active -> "$BUSY · $PARTIAL"
        busy -> "$EMPTY_STARTING · $PARTIAL"
        empty -> "$EMPTY_OVERLAY · $PARTIAL"
        unavailable -> "$UNAVAILABLE · $PARTIAL"
        pip -> "$PIP · $PARTIAL"
        mini -> "$MINI · $PARTIAL"
        hold -> "$HOLD · $PARTIAL"
        notJoined -> "$NOT_JOINED · $PARTIAL"
        recording -> "$RECORDING · $PARTIAL"
        // error shares the UNAVAILABLE text with unavailable.
        error -> "$UNAVAILABLE · $PARTIAL"
        active -> "$LOCAL_ONLY · $PARTIAL"
        else -> "$LIMITS · $PARTIAL"
    }

    fun softPartial(): String = PARTIAL

    /**
     * busy swaps the overlay placeholder from the speak-near-this-device hint to the starting
     * message.
     */
    fun overlayEmpty(busy: Boolean): String =
        if (busy) EMPTY_STARTING else EMPTY_OVERLAY

    /**
     * busy outranks active, so a busy active session still shows BUSY_LABEL.
     */
    fun controlLabel(busy: Boolean, active: Boolean): String = when {
        busy -> BUSY_LABEL
        active -> LABEL_ON
        else -> LABEL_OFF
    }
}

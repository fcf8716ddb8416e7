/*
 * Holds fixed user-facing text for local call recording and builds labels and tips from it.
 * softErrorTip turns a raw status string, matched against these constants, into one softTip flag.
 * softTip picks a single message by flag priority and then appends the PARTIAL caveat.
 * controlLabel builds the record button text from the busy and recording state.
 */
package com.qualeno.messenger.call

/**
 * Honest labels and tips for local in-call recording (not cloud).
 */
object CallRecordingHonesty {
    const val LABEL = "Record"
    const val LABEL_DISMISS = "Dismiss"
    const val PARTIAL = "In-call MediaRecorder · OEM / WebRTC mic conflict · Partial until live prove"
    const val SOFT = "Local mic only · remote audio not guaranteed · not cloud recording"
    const val LEGAL_NOTICE =
        "Recording may be restricted by law. Only continue if everyone on the call consents where required. This saves a local audio file on this device from the microphone (remote audio not guaranteed). It is not WhatsApp-style cloud call recording."
    const val CONSENT_TITLE = "Record this call?"
    const val CONSENT_CONFIRM = "I consent — start"
    const val LIMITS = "Local recording is best-effort · OEM / call-mic limits apply"
    const val MIC_CONFLICT = "Call audio may block recording on this OEM · not live-proven"
    const val RECORDING = "Recording… local mic only · not cloud · remote audio not guaranteed"
    const val NOT_CLOUD = "Not WhatsApp cloud recording — file stays on this device only"
    const val HOLD = "Resume the call before starting a recording."
    const val MINI = "Expand the call before starting a recording."
    const val PIP = "Exit PiP before starting a recording."
    const val NOT_JOINED = "Join the call before recording."
    const val CAPTIONS = "Stop captions first — mic capture may conflict with recording on this OEM."
    const val BUSY = "Recording still updating…"
    const val SHORT = "Recording too short or empty — nothing saved."
    const val EMPTY = "Not recording — tap Record after consent to capture local mic audio."
    const val EMPTY_START = "Couldn’t start local recording."
    const val DISCARDED = "Recording discarded."
    const val NONE = "No recording in progress."
    const val CANCELLED = "Recording cancelled."
    const val BUSY_LABEL = "Rec…"
    const val LABEL_RETRY = "Retry"
    const val RETRY_BUSY = "Retrying…"
    const val STOP_PREFIX = "Stop"

    /**
     * Busy wins over recording, so busy=true with recording=true gives "Rec…". While recording,
     * the text is "Stop " followed by whatever CallLocalRecording.formatElapsed returns for
     * elapsedMs.
     */
    fun controlLabel(busy: Boolean, recording: Boolean, elapsedMs: Long): String = when {
        busy -> BUSY_LABEL
        recording -> "$STOP_PREFIX ${CallLocalRecording.formatElapsed(elapsedMs)}"
        else -> LABEL
    }

    /**
     * durationSec is inserted as is, so 12 gives "Saved locally (12s) · …".
     */
    fun savedProven(durationSec: Long): String =
        "Saved locally (${durationSec}s) · file on this device · mic-side only · not cloud"

    /**
     * Matches raw by exact string equality. Null or any unmatched text falls to the start-error
     * tip, as MIC_CONFLICT and EMPTY_START do. CANCELLED and DISCARDED both give the DISCARDED
     * text, and NONE gives the EMPTY text.
     */
    fun softErrorTip(raw: String?): String =
        when (raw) {
            EMPTY -> softTip(empty = true)
            EMPTY_START -> softTip(error = true)
            HOLD -> softTip(hold = true)
            MINI -> softTip(mini = true)
            PIP -> softTip(pip = true)
            NOT_JOINED -> softTip(notJoined = true)
            CAPTIONS -> softTip(captions = true)
            BUSY -> softTip(busy = true)
            SHORT -> softTip(shortClip = true)
            CANCELLED -> softTip(discarded = true)
            DISCARDED -> softTip(discarded = true)
            MIC_CONFLICT -> softTip(error = true)
            NONE -> softTip(empty = true)
            else -> softTip(error = true)
        }

    /**
     * Only the first true flag in the when order counts, so busy beats everything and recording is
     * checked last. For example, softTip(recording = true, saved = true) yields NOT_CLOUD. With no
     * flag set, SOFT is used.
     */
    fun softTip(
        busy: Boolean = false,
        empty: Boolean = false,
        recording: Boolean = false,
        pip: Boolean = false,
        mini: Boolean = false,
        hold: Boolean = false,
        notJoined: Boolean = false,
        captions: Boolean = false,
        shortClip: Boolean = false,
        discarded: Boolean = false,
        saved: Boolean = false,
        error: Boolean = false
    ): String = buildString {
        when {
            busy -> append(BUSY)
            empty -> append(EMPTY)
            pip -> append(PIP)
            mini -> append(MINI)
            hold -> append(HOLD)
            notJoined -> append(NOT_JOINED)
            captions -> append(CAPTIONS)
            shortClip -> append(SHORT)
            discarded -> append(DISCARDED)
            saved -> append(NOT_CLOUD)
            error -> append(EMPTY_START)
            recording -> append(RECORDING)
            else -> append(SOFT)
        }
        // Every result ends with " · " plus PARTIAL. For example, softTip(busy = true) returns
        // BUSY + " · " + PARTIAL.
        append(" · ")
        append(PARTIAL)
    }

    /**
     * With recording=false, no flag is set, so the result is SOFT plus the PARTIAL caveat.
     */
    fun recordSoftTip(recording: Boolean): String = softTip(recording = recording)

    /**
     * Returns the caveat alone, without the message and separator that softTip puts in front of
     * it.
     */
    fun softPartial(): String = PARTIAL
}

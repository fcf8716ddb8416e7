/*
 * Groups mute-all copy and in-call recording copy in one object, with two helpers that build
 * status tips from a single boolean. The MUTE_ texts repeat the values in CallMuteAllHonesty, and
 * muteSoftTip yields the same strings as CallMuteAllHonesty.muteSoftTip, so a wording change must
 * be made in both to keep them alike. The REC_ texts cover starting, blocked and finished local
 * recordings.
 */
package com.qualeno.messenger.call

/**
 * Mute-all and in-call recording copy.
 * Partial until live mute-request proof · no cloud recording.
 */
object CallMuteRecordHonesty {
    const val MUTE_PARTIAL =
        "Mute-all / mute-request · Partial until multi-peer LiveKit prove"
    const val MUTE_FOR_ME_LABEL = "Mute all for me"
    const val MUTE_UNMUTE_LABEL = "Unmute all for me"
    const val MUTE_ASK_LABEL = "Ask everyone to mute"
    const val MUTE_ASK_SOFT =
        "Sends a soft request · remotes choose Mute me — RoomService force-mute not configured"
    const val MUTE_FOR_ME_SOFT =
        "Only silences remotes on this device — not a server force-mute"
    const val MUTE_FOR_ME_ON =
        "Muted everyone for you only · they can still hear each other"
    const val MUTE_FOR_ME_OFF = "Remote audio restored for you"
    const val MUTE_BUSY = "Still updating mute-all…"
    const val MUTE_BUSY_ASK = "Still sending mute request…"
    const val MUTE_NOT_SFU =
        "Mute-all is for group calls — open People on an SFU call."
    const val MUTE_NOT_JOINED = "Join the group call before using mute-all."
    const val MUTE_ASK_NOT_JOINED = "Join the group call before requesting mute."
    const val MUTE_HOST_ONLY = "Only the call host can ask everyone to mute"
    const val MUTE_ASK_SENT = "Asked everyone to mute · they can decline"
    const val MUTE_ASK_FAIL =
        "Couldn’t send mute request — SFU data unavailable."
    const val MUTE_HOST_BANNER = "Host asked everyone to mute"

    /**
     * Appended to every recordSoftTip result.
     */
    const val REC_PARTIAL =
        "In-call MediaRecorder · OEM / WebRTC mic conflict · Partial until live prove"
    const val REC_SOFT =
        "Local mic only · remote audio not guaranteed · not cloud recording"
    const val REC_LABEL = "Record"
    const val REC_BUSY_LABEL = "Rec…"
    const val REC_STOP_PREFIX = "Stop"
    /**
     * REC_NOT_JOINED through REC_CAPTIONS describe states that block starting a recording: not
     * joined, on hold, minimised, picture-in-picture, or captions using the mic.
     */
    const val REC_NOT_JOINED = "Join the call before recording."
    const val REC_HOLD = "Resume the call before starting a recording."
    const val REC_MINI = "Expand the call before starting a recording."
    const val REC_PIP = "Exit PiP before starting a recording."
    const val REC_CAPTIONS =
        "Stop captions first — mic capture may conflict with recording on this OEM."
    const val REC_EMPTY_START = "Couldn’t start local recording."
    const val REC_SHORT = "Recording too short or empty — nothing saved."
    const val REC_DISCARDED = "Recording discarded."
    const val REC_CANCELLED = "Recording cancelled."
    const val REC_NONE = "No recording in progress."
    const val REC_BUSY = "Recording still updating…"

    /**
     * true gives MUTE_FOR_ME_ON and false gives MUTE_FOR_ME_SOFT, each followed by " · " and
     * MUTE_PARTIAL.
     */
    fun muteSoftTip(mutedForMe: Boolean): String =
        "${if (mutedForMe) MUTE_FOR_ME_ON else MUTE_FOR_ME_SOFT} · $MUTE_PARTIAL"

    /**
     * The idle text equals REC_SOFT spelled out inline, so editing REC_SOFT alone does not change
     * this tip; both states end with REC_PARTIAL.
     */
    fun recordSoftTip(recording: Boolean): String =
        "${if (recording) "Recording… local mic only · not cloud · remote audio not guaranteed" else "Local mic only · remote audio not guaranteed · not cloud recording"} · $REC_PARTIAL"
}

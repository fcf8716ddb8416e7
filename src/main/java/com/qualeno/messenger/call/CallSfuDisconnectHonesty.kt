/*
 * Turns a group-call disconnect reason into banner text by case-insensitive substring matching on
 * the reason, with fixed strings for reconnecting, removal and room end.
 */
package com.qualeno.messenger.call

object CallSfuDisconnectHonesty {
    const val PARTIAL =
        "P5 soak Partial until mute/cam/reconnect/kick proved on devices — do not claim Done."
    const val RECONNECTING =
        "Reconnecting to group SFU… media may pause briefly (self-host LiveKit)."
    const val RECONNECTED =
        "Back on group SFU — mute/cam state reapplied when possible."
    const val YOU_WERE_REMOVED =
        "You were removed from this group call by the host. Kick ≠ ban — you may rejoin if still invited."
    const val ROOM_ENDED =
        "Group SFU room ended or closed. Not a Meta / WhatsApp call drop."
    const val SELFHOST =
        "SFU: self-host LiveKit — not *.livekit.cloud · Meta Cloud: not connected."

    fun disconnectedBanner(reason: String?): String {
        val r = reason.orEmpty()
        return when {
            // Any reason containing removed in any case maps to removal. This is checked before
            // the room-ended codes, and the first matching branch decides.
            r.contains("PARTICIPANT_REMOVED", ignoreCase = true) ||
                r.contains("REMOVED", ignoreCase = true) -> YOU_WERE_REMOVED
            r.contains("ROOM_DELETED", ignoreCase = true) ||
                r.contains("ROOM_CLOSED", ignoreCase = true) -> ROOM_ENDED
            // A null or unmatched reason falls to the else branch, which joins the reconnecting
            // text with the partial note.
            r.contains("DUPLICATE", ignoreCase = true) ->
                "Another session joined with the same identity — this device left the SFU room."
            else -> "$RECONNECTING · $PARTIAL"
        }
    }
}

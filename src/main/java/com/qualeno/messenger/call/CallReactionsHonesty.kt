/*
 * Supplies the text for call reactions: the React button label, a picker tip that depends on
 * whether the call uses the SFU and is ready, gate messages for SFU states, and tips that end with
 * PARTIAL. softGateTip and softErrorTip both go through softTip, so one flag order decides every
 * tip. softErrorTip only matches exact constants. The object keeps no state.
 */
package com.qualeno.messenger.call

/** Honest reactions copy (SFU best-effort vs 1:1 local-only). */
object CallReactionsHonesty {
    /**
     * Suffix added by every softTip branch, and the entire result when no flag is set.
     */
    const val PARTIAL = "Call reactions · hst.react · Partial until multi-peer prove"
    const val TIP_SFU =
        "Sent over the group SFU data channel (best-effort). Peer delivery not live-proven yet."
    const val TIP_1_1 = "On 1:1 calls reactions are local-only — the other person won’t see them."
    const val LOCAL_1_1 =
        "Reaction shown locally — peer sync needs a group SFU call (not proven on 1:1)."
    const val TIP_NOT_READY = "Join the group call before sending a reaction."
    const val JOINING = "Still joining the group call…"
    const val NOT_JOINED = "Join the group call before reacting."
    const val RECONNECT = "Reconnect to the group call to react."
    const val NOT_READY = "Group room isn’t ready — reactions need a live SFU."
    const val FAIL = "Couldn’t send reaction — SFU data unavailable on this room."
    const val BUSY = "Reaction still sending…"
    const val BUSY_LABEL = "React…"
    const val LABEL_REACT = "React"
    const val LABEL_DISMISS = "Dismiss"
    const val LABEL_RETRY = "Retry"
    const val RETRY_BUSY = "Retrying…"
    const val EMPTY_OVERLAY = "No reactions yet — tap React to send one."
    const val EMPTY_SET = "No reaction emojis available."
    const val EMPTY_PICK = "Pick an emoji reaction."

    /**
     * An open picker shows the same "React…" label as a send in progress.
     */
    fun controlLabel(pickerOpen: Boolean, busy: Boolean): String = when {
        busy -> BUSY_LABEL
        pickerOpen -> BUSY_LABEL
        else -> LABEL_REACT
    }

    /**
     * Unlisted state strings fall to NOT_JOINED.
     */
    fun gateForSfuState(sfuState: String): String = when (sfuState) {
        "needs_livekit_keys",
        "signaling_only" -> NOT_READY
        "credentials_ready",
        "connecting" -> JOINING
        "reconnecting",
        "disconnected",
        "failed" -> RECONNECT
        else -> NOT_JOINED
    }

    /**
     * The 1:1 check runs first, so a non-SFU call always gets the local-only tip whatever sfuReady
     * holds.
     */
    fun pickerTip(isSfu: Boolean, sfuReady: Boolean): String {
        if (!isSfu) return TIP_1_1
        if (!sfuReady) return TIP_NOT_READY
        return TIP_SFU
    }

    /** Soft tip for tap / bar — tone or fail. */
    fun softTip(
        busy: Boolean = false,
        empty: Boolean = false,
        emptyPick: Boolean = false,
        oneToOne: Boolean = false,
        notReady: Boolean = false,
        joining: Boolean = false,
        notJoined: Boolean = false,
        reconnect: Boolean = false,
        error: Boolean = false,
    ): String = when {
        // Only the first true flag counts. For example, busy=true with error=true gives "Reaction
        // still sending… · " followed by PARTIAL.
        busy -> "$BUSY · $PARTIAL"
        emptyPick -> "$EMPTY_PICK · $PARTIAL"
        empty -> "$EMPTY_OVERLAY · $PARTIAL"
        oneToOne -> "$TIP_1_1 · $PARTIAL"
        notReady -> "$NOT_READY · $PARTIAL"
        joining -> "$JOINING · $PARTIAL"
        notJoined -> "$NOT_JOINED · $PARTIAL"
        reconnect -> "$RECONNECT · $PARTIAL"
        error -> "$FAIL · $PARTIAL"
        else -> PARTIAL
    }

    /**
     * Groups states exactly as gateForSfuState does, but each group maps to a flagged softTip.
     */
    fun softGateTip(sfuState: String): String = when (sfuState) {
        "needs_livekit_keys",
        "signaling_only" -> softTip(notReady = true)
        "credentials_ready",
        "connecting" -> softTip(joining = true)
        "reconnecting",
        "disconnected",
        "failed" -> softTip(reconnect = true)
        else -> softTip(notJoined = true)
    }

    /**
     * Uses whole-string equality only, with no substring matching. Null and any other text give
     * the error tip.
     */
    fun softErrorTip(raw: String?): String = when (raw) {
        TIP_1_1 -> softTip(oneToOne = true)
        BUSY -> softTip(busy = true)
        JOINING -> softTip(joining = true)
        EMPTY_PICK -> softTip(emptyPick = true)
        LOCAL_1_1 -> softTip(oneToOne = true)
        // The no-emojis message maps to the empty-overlay tip, not to its own text.
        EMPTY_SET -> softTip(empty = true)
        FAIL -> softTip(error = true)
        NOT_JOINED -> softTip(notJoined = true)
        RECONNECT -> softTip(reconnect = true)
        NOT_READY -> softTip(notReady = true)
        else -> softTip(error = true)
    }

    /**
     * Unlike the raise-hand version, this adds nothing to PARTIAL.
     */
    fun softPartial(): String = PARTIAL
}

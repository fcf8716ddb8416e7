/*
 * Provides the strings for declining an incoming call with a message, plus the default quick
 * replies. It also maps a state flag or a raw error to a hint. softErrorTip compares the raw text
 * exactly against each constant and calls softTip with the matching flag. softTip then appends " ·
 * " plus PARTIAL to the chosen text, and no state is kept.
 */
package com.qualeno.messenger.call

/**
 * Copy for declining an incoming call **with message**: pick a quick reply (or type),
 * then decline. Copy stays **Partial**.
 */
object CallDeclineMessageHonesty {
    const val PARTIAL = "Decline with message · Partial until live incoming prove"
    const val TIP =
        "Send a quick reply, then decline the call."
    const val NO_CHAT =
        "No chat linked to this call — you can Decline without a message."
    const val NOT_READY =
        "Call isn’t ready to decline yet."
    const val FAIL_DECLINE =
        "Message may have sent · decline failed — try Decline again."
    const val FAIL_MSG =
        "Declined · quick reply didn’t send."
    const val BUSY = "Sending…"
    const val RETRY_BUSY = "Retrying…"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val PLACEHOLDER = "Or write your own…"
    const val TITLE = "Decline with message"
    const val CONFIRM = "Send & decline"
    const val BUSY_CONFIRM = "…"
    const val BUTTON = "Decline with message"
    const val FAIL_BOTH = "Couldn’t decline or send message."
    const val EMPTY_QUICK = "No quick replies available — type a message."
    const val EMPTY = "Type a message or pick a quick reply."

    /**
     * Four fixed replies, in this order.
     */
    val QUICK_REPLIES: List<String> =
        listOf(
            "Can't talk now",
            "Call you back",
            "I'm busy",
            "On another call",
        )

    /**
     * Flags are checked top to bottom and the first true one wins, so busy hides any failure. With
     * none set, the result is "TIP · PARTIAL".
     */
    fun softTip(
        busy: Boolean = false,
        empty: Boolean = false,
        emptyQuick: Boolean = false,
        noChat: Boolean = false,
        notReady: Boolean = false,
        failDecline: Boolean = false,
        failMsg: Boolean = false,
        error: Boolean = false,
    ): String = when {
        busy -> "$BUSY · $PARTIAL"
        empty -> "$EMPTY · $PARTIAL"
        emptyQuick -> "$EMPTY_QUICK · $PARTIAL"
        noChat -> "$NO_CHAT · $PARTIAL"
        notReady -> "$NOT_READY · $PARTIAL"
        failDecline -> "$FAIL_DECLINE · $PARTIAL"
        failMsg -> "$FAIL_MSG · $PARTIAL"
        error -> "$FAIL_BOTH · $PARTIAL"
        else -> "$TIP · $PARTIAL"
    }

    /**
     * Only exact equality counts here, with no substring matching. A null message, unknown text
     * and FAIL_BOTH all produce the FAIL_BOTH tip.
     */
    fun softErrorTip(raw: String?): String = when {
        raw == BUSY -> softTip(busy = true)
        raw == EMPTY -> softTip(empty = true)
        raw == EMPTY_QUICK -> softTip(emptyQuick = true)
        raw == NO_CHAT -> softTip(noChat = true)
        raw == NOT_READY -> softTip(notReady = true)
        raw == FAIL_DECLINE -> softTip(failDecline = true)
        raw == FAIL_MSG -> softTip(failMsg = true)
        raw == FAIL_BOTH -> softTip(error = true)
        else -> softTip(error = true)
    }

    fun softPartial(): String = PARTIAL

    /**
     * busy replaces the confirm caption with BUSY_CONFIRM.
     */
    fun confirmLabel(busy: Boolean): String =
        if (busy) BUSY_CONFIRM else CONFIRM
}

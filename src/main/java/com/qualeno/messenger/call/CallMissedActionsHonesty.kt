/*
 * Supplies the fixed English copy for missed-call Message and Call back actions, plus pure
 * functions that choose among it. The label functions pick one string from boolean row state by a
 * fixed priority. softTip turns one flag into a tip ending with the PARTIAL suffix, and
 * softErrorTip maps a raw error string back onto those flags. Nothing keeps state, so calls may
 * come in any order.
 */
package com.qualeno.messenger.call

/**
 * Missed-call actions — **Partial until live prove**.
 * Labels and busy/error/no-peer copy for Message / Call back on missed rows.
 */
object CallMissedActionsHonesty {
    const val LABEL_MESSAGE = "Message"
    const val LABEL_CALLBACK = "Call back"
    const val LABEL_CALL = "Call"
    const val LABEL_VIDEO = "Video"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val BUSY_MESSAGE = "Opening…"
    const val BUSY_CALLBACK = "Calling…"
    const val RETRY_BUSY = "Retrying…"
    const val INFO_OPENING = "Opening chat…"
    const val INFO_STARTING = "Starting call…"
    const val BUSY = "Still working on that action…"
    const val NO_PEER_MESSAGE = "Can't open Message — no chat or contact linked to this call."
    const val NO_PEER_CALLBACK = "Can't Call back — contact missing from this call."
    const val EMPTY_LIST = "No missed calls yet · Message / Call back appear on missed rows"
    const val EMPTY_NO_CHAT = "No chat"
    const val EMPTY_NO_CONTACT = "No contact"
    const val EMPTY_MISSED_TIP =
        "Missed rows show Message and Call back when a contact is linked."
    const val CHAT_FAILED = "Couldn't open chat — try again."
    const val CALL_FAILED = "Couldn't start Call back — try again."
    const val PARTIAL = "Missed-call actions · Partial until live Message / Call back prove"

    /**
     * Busy wins over everything, so busy=true with canAct=false still reads "Opening…".
     */
    fun messageLabel(busy: Boolean, canAct: Boolean): String = when {
        busy -> BUSY_MESSAGE
        !canAct -> EMPTY_NO_CHAT
        else -> LABEL_MESSAGE
    }

    /**
     * Checked top to bottom: busy, missing peer, missed, video. A non-missed video row gives
     * "Video", but a missed video row gives "Call back" because missed is checked first.
     */
    fun callbackLabel(
        busy: Boolean,
        peerMissing: Boolean,
        missed: Boolean,
        isVideo: Boolean,
    ): String = when {
        busy -> BUSY_CALLBACK
        peerMissing -> EMPTY_NO_CONTACT
        missed -> LABEL_CALLBACK
        isVideo -> LABEL_VIDEO
        else -> LABEL_CALL
    }

    /**
     * Only the first true flag counts, in the order written; error and callFailed give the same
     * CALL_FAILED text. With no flag set the result is PARTIAL alone.
     */
    fun softTip(
        busy: Boolean = false,
        empty: Boolean = false,
        noPeerMessage: Boolean = false,
        noPeerCallback: Boolean = false,
        error: Boolean = false,
        chatFailed: Boolean = false,
        callFailed: Boolean = false,
    ): String = when {
        busy -> "$BUSY · $PARTIAL"
        empty -> "$EMPTY_LIST · $PARTIAL"
        noPeerCallback -> "$NO_PEER_CALLBACK · $PARTIAL"
        noPeerMessage -> "$NO_PEER_MESSAGE · $PARTIAL"
        chatFailed -> "$CHAT_FAILED · $PARTIAL"
        callFailed -> "$CALL_FAILED · $PARTIAL"
        error -> "$CALL_FAILED · $PARTIAL"
        else -> PARTIAL
    }

    fun softPartial(): String = PARTIAL

    /**
     * Exact matches with this object's own messages come first, then looser substring checks. Null
     * or unmatched input falls to the error tip, which shows CALL_FAILED.
     */
    fun softErrorTip(raw: String?): String = when {
        raw == NO_PEER_MESSAGE -> softTip(noPeerMessage = true)
        raw?.contains("Message", ignoreCase = true) == true &&
            raw.contains("no chat", ignoreCase = true) ->
            softTip(noPeerMessage = true)
        raw == NO_PEER_CALLBACK -> softTip(noPeerCallback = true)
        raw?.contains("Call back", ignoreCase = true) == true &&
            raw.contains("missing", ignoreCase = true) ->
            softTip(noPeerCallback = true)
        raw == CHAT_FAILED -> softTip(chatFailed = true)
        // Any remaining text containing "chat" counts as a chat failure; it sits below the no-peer
        // checks because NO_PEER_MESSAGE also contains "chat".
        raw?.contains("chat", ignoreCase = true) == true -> softTip(chatFailed = true)
        raw == CALL_FAILED -> softTip(callFailed = true)
        raw?.contains("Call back", ignoreCase = true) == true -> softTip(callFailed = true)
        raw == BUSY -> softTip(busy = true)
        else -> softTip(error = true)
    }

    fun humanize(raw: String?): String = CallMissedActions.humanize(raw)
}

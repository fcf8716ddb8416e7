/*
 * Supplies the fixed user-facing strings for the full-screen incoming call screen and chooses
 * among them. Button labels and the busy status come from a busy-kind string, where "answer" and
 * "auto" both mean answering. softTip returns the text for the first condition flag that is set.
 * softErrorTip turns raw status or error text back into one of those flags, so callers end on the
 * same few messages. fsiHonestyNeedsAction works apart from these and decides from raw text
 * whether the message asks the user to act.
 */
package com.qualeno.messenger.call

/**
 * Soft honesty copy for the Android full-screen incoming call screen.
 */
object CallIncomingFsiHonesty {
    const val EMPTY = "Incoming call — Answer or Decline."
    const val NO_UUID = "Call isn't ready yet — try again."
    const val LOADING = "Connecting…"
    const val AUTO_ANSWER = "Answering…"

    const val LOCK_OEM = "Incoming call — use the notification if Answer isn't shown."
    /**
     * FSI_LIMITED and EMPTY_IDLE are aliases of LOCK_OEM and EMPTY, so comparing raw text to an
     * alias is the same as comparing to the original.
     */
    const val FSI_LIMITED = LOCK_OEM
    const val EMPTY_IDLE = EMPTY
    const val NO_FAKE = ""
    const val NO_LIVE = ""
    const val PARTIAL = ""

    const val PERMS = "Allow mic/camera when prompted."
    const val BUSY = "Still handling that…"
    const val ANSWERING = "Answering…"
    const val DECLINING = "Declining…"
    const val RETRY_BUSY = "Retrying…"
    const val ACCEPT_FAILED = "Couldn't answer — try again."
    const val DECLINE_FAILED = "Couldn't decline — try again."
    const val LABEL_ANSWER = "Answer"
    const val LABEL_DECLINE = "Decline"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"

    /**
     * Both "answer" and "auto" map to ANSWERING, and null or any other kind yields null, meaning
     * there is no busy status to show.
     */
    fun statusBusy(kind: String?): String? = when (kind) {
        "answer", "auto" -> ANSWERING
        "decline" -> DECLINING
        else -> null
    }

    /**
     * Only an answer or auto busy kind changes this label; a "decline" kind leaves it as
     * LABEL_ANSWER, and declineLabel does the reverse.
     */
    fun answerLabel(busyKind: String?): String = when (busyKind) {
        "answer", "auto" -> ANSWERING
        else -> LABEL_ANSWER
    }

    fun declineLabel(busyKind: String?): String = when (busyKind) {
        "decline" -> DECLINING
        else -> LABEL_DECLINE
    }

    fun softTip(
        busy: Boolean = false,
        empty: Boolean = false,
        idle: Boolean = false,
        loading: Boolean = false,
        noUuid: Boolean = false,
        fsiLimited: Boolean = false,
        lockOem: Boolean = false,
        perms: Boolean = false,
        declineFail: Boolean = false,
        error: Boolean = false,
    ): String = when {
        // Flags are checked top to bottom and the first true one wins, so busy outranks the rest;
        // busy = true with error = true gives BUSY, not ACCEPT_FAILED.
        busy -> BUSY
        empty || idle -> EMPTY
        loading -> LOADING
        noUuid -> NO_UUID
        // Either the lock flag or the full-screen flag, alone or together, gives LOCK_OEM.
        lockOem && fsiLimited -> LOCK_OEM
        fsiLimited || lockOem -> LOCK_OEM
        perms -> PERMS
        declineFail -> DECLINE_FAILED
        error -> ACCEPT_FAILED
        else -> ""
    }

    // Maps raw status/error text (exact copy or known fragments) back to a soft tip.
    fun softErrorTip(raw: String?): String = when {
        // Branch order matters, because the first group whose text matches picks the flag. Each
        // contains call runs after the null branch, so raw is non-null there, and matching ignores
        // case: "answering the call" hits the busy group and returns BUSY.
        raw == null -> softTip(error = true)
        raw == BUSY || raw.contains("Still handling", ignoreCase = true) -> softTip(busy = true)
        raw == ANSWERING || raw == DECLINING || raw == AUTO_ANSWER ||
            raw.contains("Answering", ignoreCase = true) ||
            raw.contains("Declining", ignoreCase = true) -> softTip(busy = true)
        raw == EMPTY || raw.contains("quick reply", ignoreCase = true) -> softTip(empty = true)
        raw.contains(EMPTY_IDLE, ignoreCase = true) ||
            raw.contains("notification fallback", ignoreCase = true) -> softTip(idle = true)
        raw == LOADING || raw.contains("Connecting to incoming", ignoreCase = true) -> softTip(loading = true)
        // Fragments are tried with both the straight and the curly apostrophe, so either spelling
        // matches; the decline and answer groups below do the same.
        raw == NO_UUID ||
            raw.contains("isn’t ready", ignoreCase = true) ||
            raw.contains("isn't ready", ignoreCase = true) -> softTip(noUuid = true)
        raw == PERMS || raw.contains("mic/camera", ignoreCase = true) -> softTip(perms = true)
        raw == DECLINE_FAILED ||
            raw.contains("Couldn't decline", ignoreCase = true) ||
            raw.contains("Couldn’t decline", ignoreCase = true) -> softTip(declineFail = true)
        // A full-screen message that also mentions "lock screens" sets both flags; either way
        // softTip returns LOCK_OEM.
        raw == FSI_LIMITED || raw.contains("Full-screen incoming", ignoreCase = true) ->
            softTip(fsiLimited = true, lockOem = raw.contains("lock screens", ignoreCase = true))
        raw == LOCK_OEM || raw.contains("lock screens", ignoreCase = true) -> softTip(lockOem = true)
        // Network, ended-call, sign-in and answer-failure texts map to ACCEPT_FAILED, and so does
        // any unmatched text through the else branch, so no input yields a blank tip.
        raw.contains("Network error", ignoreCase = true) ||
            raw.contains("already ended", ignoreCase = true) ||
            raw.contains("Sign in", ignoreCase = true) ||
            raw == ACCEPT_FAILED ||
            raw.contains("Couldn't answer", ignoreCase = true) ||
            raw.contains("Couldn’t answer", ignoreCase = true) -> softTip(error = true)
        else -> softTip(error = true)
    }

    fun softPartial(): String = PARTIAL

    fun fsiHonestyNeedsAction(raw: String?): Boolean {
        // Null or blank text needs no action. Otherwise any listed fragment, ignoring case, makes
        // the result true: "Network error: timeout" gives true, while "Answering…" or
        // "Connecting…" matches nothing and gives false.
        if (raw.isNullOrBlank()) return false
        return raw.contains("Still handling that…", ignoreCase = true) ||
            raw.contains("Couldn't answer — try again.", ignoreCase = true) ||
            raw.contains("Couldn't decline — try again.", ignoreCase = true) ||
            raw.contains("Couldn't answer", ignoreCase = true) ||
            raw.contains("Couldn’t answer", ignoreCase = true) ||
            raw.contains("Couldn't decline", ignoreCase = true) ||
            raw.contains("Couldn’t decline", ignoreCase = true) ||
            raw.contains("Call isn't ready yet — try again.", ignoreCase = true) ||
            raw.contains("isn’t ready", ignoreCase = true) ||
            raw.contains("isn't ready", ignoreCase = true) ||
            raw.contains("Allow mic/camera when prompted.", ignoreCase = true) ||
            raw.contains("mic/camera", ignoreCase = true) ||
            raw.contains("Incoming call — use the notification if Answer isn't shown.", ignoreCase = true) ||
            raw.contains("Full-screen incoming", ignoreCase = true) ||
            raw.contains("Incoming call — use the notification if Answer isn't shown.", ignoreCase = true) ||
            raw.contains("Network error", ignoreCase = true) ||
            raw.contains("already ended", ignoreCase = true)
    }
}

/*
 * Builds the end-screen text. The label pickers choose between idle and busy copy for Message,
 * Call back and the rating prompt from a few flags. softTip reduces a set of state flags to one
 * tip by taking the first true flag in a fixed order and appending PARTIAL, or it returns PARTIAL
 * alone when no flag is set. softErrorTip works in the other direction: it maps raw message text
 * back to a flag and passes that through softTip. ratingHumanize delegates to CallEndHonesty,
 * which in turn delegates its tip methods here.
 */
package com.qualeno.messenger.call

/**
 * Copy for the post-call end screen: rating prompt, Message / Call back labels and soft tips.
 * Every tip carries the shared [PARTIAL] tag.
 */
object CallEndScreenHonesty {
    const val PARTIAL =
        "End-screen / rating · Partial until live hang-up + metrics prove"

    const val EMPTY =
        "Rate the call or use Message / Call back when ready."

    const val RATING_THANKS = "Thanks for your feedback"
    const val RATING_PROMPT = "How was the call quality?"
    const val RATING_OPTIONAL =
        "Optional — tap a star. You can change it before leaving."
    const val RATING_SAVING = "Saving rating…"
    const val RATING_BUSY = "Still saving your last rating…"
    const val RATING_NO_UUID = "Can't save rating — this call has no id yet."
    const val NO_RATING_YET =
        "Quality stars appear after a connected call. Message and Done still work."
    const val RATING_FAILED =
        "Couldn't sync rating to the server. Saved on this device."

    const val MESSAGE_LABEL = "Message"
    const val MESSAGE_BUSY = "Opening chat…"
    const val MESSAGE_EMPTY =
        "Can't open Message — no chat linked to this call."

    const val CALLBACK_LABEL = "Call back"
    const val CALLBACK_VIDEO = "Video"
    const val CALLBACK_BUSY = "Starting call…"
    const val CALLBACK_EMPTY = "Can't Call back — contact or chat missing."
    const val CALLBACK_GROUP_ONLY = "Call back is for 1:1 calls. Use Message for this group call."

    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val RETRY_BUSY = "Retrying…"
    const val ENDING_BUSY = "Ending call…"
    const val ACTION_BUSY = "Still working on that…"

    fun messageLabel(busy: Boolean) =
        if (busy) MESSAGE_BUSY else MESSAGE_LABEL

    /**
     * busy is checked before isVideo, so callbackLabel(true, true) gives "Starting call…".
     */
    fun callbackLabel(busy: Boolean, isVideo: Boolean) =
        when {
            busy -> CALLBACK_BUSY
            isVideo -> CALLBACK_VIDEO
            else -> CALLBACK_LABEL
        }

    /**
     * busy wins even after submission. A submitted rating with an error falls back to the prompt
     * rather than thanks, so ratingPrompt(false, true, true) returns RATING_PROMPT.
     */
    fun ratingPrompt(busy: Boolean, submitted: Boolean, hasError: Boolean) =
        when {
            busy -> RATING_SAVING
            submitted && !hasError -> RATING_THANKS
            else -> RATING_PROMPT
        }

    fun softTip(
        ending: Boolean = false,
        empty: Boolean = false,
        idle: Boolean = false,
        ratingBusy: Boolean = false,
        noUuid: Boolean = false,
        noRating: Boolean = false,
        messageEmpty: Boolean = false,
        callbackEmpty: Boolean = false,
        groupOnly: Boolean = false,
        actionBusy: Boolean = false,
        error: Boolean = false,
    ): String {
        // Only the first true flag counts, in this order. For example, ending = true with error =
        // true yields ENDING_BUSY plus the tag, and the error is not shown.
        val baseMsg =
            when {
                ending -> ENDING_BUSY
                ratingBusy -> RATING_BUSY
                noUuid -> RATING_NO_UUID
                noRating -> NO_RATING_YET
                messageEmpty -> MESSAGE_EMPTY
                callbackEmpty -> CALLBACK_EMPTY
                groupOnly -> CALLBACK_GROUP_ONLY
                actionBusy -> ACTION_BUSY
                error -> RATING_FAILED
                // Nothing to report: the partial tag alone.
                !idle && !empty -> return PARTIAL
                else -> EMPTY
            }
        // The message and tag are joined with " · ", so every tip except the bare-tag case ends
        // with PARTIAL. empty or idle alone produce EMPTY with the tag.
        return "$baseMsg · $PARTIAL"
    }

    fun softErrorTip(raw: String?): String {
        // A null input gives the same error tip as unrecognised text.
        if (raw == null) return softTip(error = true)
        // Each branch accepts an exact match or a case-insensitive substring, and the earliest
        // matching branch wins. So "Ending call… Still working" gives the ending tip. Text from
        // ratingHumanize, such as "Network error…" or "Sign in again…", ends in the error tip.
        return when {
            raw == ENDING_BUSY || raw.contains("Ending call", ignoreCase = true) -> softTip(ending = true)
            raw == EMPTY || raw.contains("Rate the call", ignoreCase = true) ->
                softTip(empty = true)
            // "Saving rating" is contained in RATING_SAVING, so the rating prompt's busy text also
            // maps to the rating-busy tip.
            raw == RATING_BUSY || raw.contains("Saving rating", ignoreCase = true) ||
                raw.contains("Still saving", ignoreCase = true) ->
                softTip(ratingBusy = true)
            raw == RATING_NO_UUID || raw.contains("no id yet", ignoreCase = true) ||
                raw.contains("Can't save rating", ignoreCase = true) ->
                softTip(noUuid = true)
            raw == NO_RATING_YET || raw.contains("Quality stars appear", ignoreCase = true) ->
                softTip(noRating = true)
            raw == MESSAGE_EMPTY || raw.contains("no chat linked", ignoreCase = true) ->
                softTip(messageEmpty = true)
            raw == CALLBACK_EMPTY || raw.contains("Can't Call back", ignoreCase = true) ->
                softTip(callbackEmpty = true)
            raw == CALLBACK_GROUP_ONLY || raw.contains("for 1:1", ignoreCase = true) ->
                softTip(groupOnly = true)
            raw == ACTION_BUSY || raw.contains("Still working", ignoreCase = true) ->
                softTip(actionBusy = true)
            raw == RATING_FAILED ||
                raw.contains("Couldn't sync", ignoreCase = true) || raw.contains("Couldn't sync", ignoreCase = true) ||
                raw.contains("Saved on this device", ignoreCase = true) ||
                raw.contains("Saved locally", ignoreCase = true) ||
                raw.contains("Network error", ignoreCase = true) ||
                raw.contains("Sign in again", ignoreCase = true) ||
                raw.contains("Call not found", ignoreCase = true) ->
                softTip(error = true)
            else -> softTip(error = true)
        }
    }

    fun softPartial(): String = PARTIAL

    fun ratingHumanize(raw: String?): String =
        CallEndHonesty.ratingHumanize(raw)
}

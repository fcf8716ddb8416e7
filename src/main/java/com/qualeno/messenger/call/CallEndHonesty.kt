/*
 * Holds the end-screen strings and forwards softTip, softErrorTip and softPartial unchanged to
 * CallEndScreenHonesty, so callers of either object get the same tips. Only ratingHumanize has
 * logic of its own. It turns a raw rating-submit error into short copy, and
 * CallEndScreenHonesty.ratingHumanize calls back into it.
 */
package com.qualeno.messenger.call

/**
 * Soft honesty copy for the post-call rating and end-screen actions (Message / Call back / Done).
 * Tips are built by [CallEndScreenHonesty]; each one ends with the shared partial tag.
 */
object CallEndHonesty {
    /**
     * These strings repeat the constants in CallEndScreenHonesty word for word. softErrorTip there
     * compares raw text against its own copies, so a wording change here must be made there too
     * for the texts to keep matching.
     */
    const val EMPTY =
        "Rate the call or use Message / Call back when ready."
    const val RATING_BUSY =
        "Still saving your last rating…"

    const val ENDING_BUSY =
        "Ending call…"

    const val ACTION_BUSY =
        "Still working on that…"
    const val CALLBACK_BUSY =
        "Starting call…"
    const val MESSAGE_BUSY =
        "Opening chat…"
    const val RETRY_BUSY =
        "Retrying…"
    const val RATING_THANKS =
        "Thanks for your feedback"
    const val RATING_PROMPT =
        "How was the call quality?"
    const val RATING_OPTIONAL =
        "Optional — tap a star. You can change it before leaving."
    const val RATING_NO_UUID =
        "Can't save rating — this call has no id yet."
    const val MESSAGE_EMPTY =
        "Can't open Message — no chat linked to this call."
    const val CALLBACK_EMPTY =
        "Can't Call back — contact or chat missing."
    const val CALLBACK_GROUP_ONLY =
        "Call back is for 1:1 calls. Use Message for this group call."

    const val RATING_SAVING =
        "Saving rating…"
    const val RATING_FAILED =
        "Couldn't sync rating to the server. Saved on this device."
    const val NO_RATING_YET =
        "Quality stars appear after a connected call. Message and Done still work."
    const val LABEL_RETRY =
        "Retry"
    const val LABEL_DISMISS =
        "Dismiss"
    const val PARTIAL =
        "End-screen / rating · Partial until live hang-up + metrics prove"

    /**
     * Arguments are passed by position in the delegate's parameter order, and all are Boolean, so
     * reordering either parameter list would silently swap flags rather than fail to compile.
     */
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
    ): String =
        CallEndScreenHonesty.softTip(
            ending,
            empty,
            idle,
            ratingBusy,
            noUuid,
            noRating,
            messageEmpty,
            callbackEmpty,
            groupOnly,
            actionBusy,
            error,
        )

    fun softErrorTip(raw: String?): String =
        CallEndScreenHonesty.softErrorTip(raw)

    fun softPartial(): String = CallEndScreenHonesty.softPartial()

    /** Short actionable copy for rating submit failures. */
    fun ratingHumanize(raw: String?): String =
        raw
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { msg ->
                when {
                    // Branches are checked top to bottom on the trimmed text. A message containing
                    // both "network" and "401" therefore gets the network copy. Null, empty or
                    // blank input skips the when and yields RATING_FAILED.
                    msg.contains("network", ignoreCase = true) ||
                        msg.contains("Unable to resolve", ignoreCase = true) ||
                        msg.contains("Failed to connect", ignoreCase = true) ->
                        "Network error — rating kept on this device. Try again when online."
                    // "401" is matched as a substring, so any text containing those digits takes
                    // this branch. The result contains "Sign in again" and "Saved locally", which
                    // softErrorTip maps to the error tip.
                    msg.contains("401", ignoreCase = true) || msg.contains("unauth", ignoreCase = true) ->
                        "Sign in again to sync rating. Saved locally."
                    // Messages matching no branch are passed through, cut to their first 160
                    // characters.
                    msg.contains("404", ignoreCase = true) || msg.contains("not found", ignoreCase = true) ->
                        "Call not found for rating sync. Saved locally."
                    else -> msg.take(160)
                }
            }
            ?: RATING_FAILED
}

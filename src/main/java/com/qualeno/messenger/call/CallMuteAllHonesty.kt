/*
 * Holds the copy for the two group-call mute actions, silencing remotes only on this device and
 * asking everyone to mute, and picks among it from boolean state. forMeLabel and askLabel choose
 * button text. softTip turns a single flag into a tip ending with PARTIAL, and softErrorTip maps
 * an exact error string back to the flag that produced it. Every function is pure and reads only
 * the constants.
 */
package com.qualeno.messenger.call

/**
 * Mute-all / mute-request — **Partial until multi-peer LiveKit prove**.
 * Labels and busy/error copy for muting remotes locally or asking everyone to mute.
 */
object CallMuteAllHonesty {
    const val FOR_ME_LABEL = "Mute all for me"
    const val UNMUTE_LABEL = "Unmute all for me"
    const val ASK_LABEL = "Ask everyone to mute"
    const val ASK_SOFT = "Sends a soft request · remotes choose Mute me — RoomService force-mute not configured"
    const val FOR_ME_SOFT = "Only silences remotes on this device — not a server force-mute"
    const val FOR_ME_ON = "Muted everyone for you only · they can still hear each other"
    const val FOR_ME_OFF = "Remote audio restored for you"
    const val PARTIAL = "Mute-all / mute-request · Partial until multi-peer LiveKit prove"
    const val BUSY = "Still updating mute-all…"
    const val BUSY_ASK = "Still sending mute request…"
    const val BUSY_LABEL = "Mute…"
    const val EMPTY_PEOPLE = "Open People on a connected group call to mute remotes for you or ask everyone."
    const val NOT_SFU = "Mute-all is for group calls — open People on an SFU call."
    const val NOT_JOINED = "Join the group call before using mute-all."
    const val ASK_NOT_JOINED = "Join the group call before requesting mute."
    const val HOST_ONLY = "Only the call host can ask everyone to mute"
    const val ASK_SENT = "Asked everyone to mute · they can decline"
    const val ASK_FAIL = "Couldn’t send mute request — SFU data unavailable."
    const val FOR_ME_FAIL = "Couldn’t update mute-all for you — try again when connected."
    const val HOST_BANNER = "Host asked everyone to mute"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val RETRY_BUSY = "Retrying…"

    /**
     * Busy shows BUSY; otherwise the label offers the opposite of the current state, so
     * mutedForMe=true gives "Unmute all for me".
     */
    fun forMeLabel(busy: Boolean, mutedForMe: Boolean): String = when {
        busy -> BUSY
        mutedForMe -> UNMUTE_LABEL
        else -> FOR_ME_LABEL
    }

    fun askLabel(busy: Boolean): String = if (busy) BUSY_ASK else ASK_LABEL

    /**
     * The first true flag wins in written order, so askBusy outranks busy and failures outrank
     * askSent and mutedForMe. error renders ASK_FAIL, askSent adds the ASK_SOFT caveat, and with
     * no flag set the FOR_ME_SOFT note shows.
     */
    fun softTip(
        busy: Boolean = false,
        askBusy: Boolean = false,
        empty: Boolean = false,
        notSfu: Boolean = false,
        notJoined: Boolean = false,
        askNotJoined: Boolean = false,
        hostOnly: Boolean = false,
        mutedForMe: Boolean = false,
        askSent: Boolean = false,
        error: Boolean = false,
        forMeFail: Boolean = false,
    ): String = when {
        askBusy -> "$BUSY_ASK · $PARTIAL"
        busy -> "$BUSY · $PARTIAL"
        empty -> "$EMPTY_PEOPLE · $PARTIAL"
        notSfu -> "$NOT_SFU · $PARTIAL"
        notJoined -> "$NOT_JOINED · $PARTIAL"
        askNotJoined -> "$ASK_NOT_JOINED · $PARTIAL"
        hostOnly -> "$HOST_ONLY · $PARTIAL"
        forMeFail -> "$FOR_ME_FAIL · $PARTIAL"
        error -> "$ASK_FAIL · $PARTIAL"
        askSent -> "$ASK_SENT · $ASK_SOFT · $PARTIAL"
        mutedForMe -> "$FOR_ME_ON · $PARTIAL"
        else -> "$FOR_ME_SOFT · $PARTIAL"
    }

    /**
     * false falls to the default branch, giving FOR_ME_SOFT · PARTIAL; true gives FOR_ME_ON ·
     * PARTIAL.
     */
    fun muteSoftTip(mutedForMe: Boolean): String =
        softTip(mutedForMe = mutedForMe)

    fun softPartial(): String = PARTIAL

    /**
     * Only exact matches with this object's constants are recognised; null, reworded or unknown
     * text gives the ASK_FAIL tip.
     */
    fun softErrorTip(raw: String?): String = when (raw) {
        NOT_JOINED -> softTip(notJoined = true)
        ASK_NOT_JOINED -> softTip(askNotJoined = true)
        HOST_ONLY -> softTip(hostOnly = true)
        NOT_SFU -> softTip(notSfu = true)
        BUSY_ASK -> softTip(askBusy = true)
        BUSY -> softTip(busy = true)
        ASK_FAIL -> softTip(error = true)
        FOR_ME_FAIL -> softTip(forMeFail = true)
        else -> softTip(error = true)
    }
}

/*
 * Supplies the fixed strings for the group call People panel and the call-link invite flow, and
 * chooses among them. The label helpers pick one constant by a fixed priority, while softTip and
 * its callers always append PARTIAL after a " · " separator. softErrorTip maps raw text to the
 * same flags by exact equality only.
 */
package com.qualeno.messenger.call

/**
 * Soft honesty copy for group call invites via call link and the People panel.
 */
object CallInviteHonesty {
    const val LABEL_PEOPLE = "People"
    const val LABEL_HIDE = "Hide people"
    const val LABEL_INVITE = "Invite via call link"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"

    const val BUSY = "Invite still creating…"
    const val BUSY_LABEL = "Invite…"
    const val BUSY_BUTTON = "Creating invite…"
    const val RETRY_BUSY = "Retrying…"
    const val READY = "Invite link ready · share or copy"
    const val FAIL = "Couldn’t create invite link — try again."
    const val PARTIAL = "Call invite · Partial until live invite-join prove"
    const val COPIED = "Link copied"

    const val INVITE_NOT_JOINED = "Join the group call before inviting."
    const val INVITE_RECONNECT = "Reconnect to the group call before inviting."
    const val INVITE_1_1 =
        "Invite during a 1:1 call isn’t supported — use Calls → Call link, or start a group call."
    const val EMPTY_URL = "Link created but URL is empty — try again."

    const val EMPTY_CONNECTING = "No one listed yet · still connecting to the room"
    const val EMPTY_ONLY_YOU = "Only you here · invite others with a call link"
    const val SOFT_LINK =
        "Invite shares a call link · peer must join while signed in (soft)"

    /**
     * inviteBusy outranks showPanel, which outranks isSfu. The count is raised to at least 1, so
     * an SFU call that reports 0 participants reads "People · 1".
     */
    fun peopleLabel(inviteBusy: Boolean, showPanel: Boolean, isSfu: Boolean, participantCount: Int): String = when {
        inviteBusy -> BUSY_LABEL
        showPanel -> LABEL_HIDE
        isSfu -> "$LABEL_PEOPLE · ${participantCount.coerceAtLeast(1)}"
        else -> LABEL_PEOPLE
    }

    fun inviteButtonLabel(busy: Boolean): String =
        if (busy) BUSY_BUTTON else LABEL_INVITE

    /**
     * A zero or negative participant count means the room is still connecting. With participants
     * but no remotes only the local user is present: (1, 0) gives EMPTY_ONLY_YOU and (3, 2) gives
     * SOFT_LINK.
     */
    fun emptyListTip(participantCount: Int, remotes: Int): String = when {
        participantCount <= 0 -> EMPTY_CONNECTING
        remotes <= 0 -> EMPTY_ONLY_YOU
        else -> SOFT_LINK
    }

    fun softTip(
        busy: Boolean = false,
        empty: Boolean = false,
        emptyOnlyYou: Boolean = false,
        emptyUrl: Boolean = false,
        oneToOne: Boolean = false,
        notJoined: Boolean = false,
        reconnect: Boolean = false,
        error: Boolean = false,
    ): String = when {
        // The first true flag wins, and every branch, including the no-flag default of SOFT_LINK,
        // ends with " · " and PARTIAL.
        busy -> "$BUSY · $PARTIAL"
        empty -> "$EMPTY_CONNECTING · $PARTIAL"
        emptyOnlyYou -> "$EMPTY_ONLY_YOU · $PARTIAL"
        emptyUrl -> "$EMPTY_URL · $PARTIAL"
        oneToOne -> "$INVITE_1_1 · $PARTIAL"
        notJoined -> "$INVITE_NOT_JOINED · $PARTIAL"
        reconnect -> "$INVITE_RECONNECT · $PARTIAL"
        error -> "$FAIL · $PARTIAL"
        else -> "$SOFT_LINK · $PARTIAL"
    }

    /**
     * Uses the same thresholds as emptyListTip and differs only in the PARTIAL suffix that softTip
     * adds.
     */
    fun softEmptyListTip(participantCount: Int, remotes: Int): String = when {
        participantCount <= 0 -> softTip(empty = true)
        remotes <= 0 -> softTip(emptyOnlyYou = true)
        else -> softTip()
    }

    /**
     * when (raw) compares by equality, so text that differs only in case, such as "invite still
     * creating…", falls to the error tip.
     */
    fun softErrorTip(raw: String?): String = when (raw) {
        null -> softTip(error = true)
        BUSY -> softTip(busy = true)
        EMPTY_CONNECTING -> softTip(empty = true)
        EMPTY_ONLY_YOU -> softTip(emptyOnlyYou = true)
        EMPTY_URL -> softTip(emptyUrl = true)
        INVITE_NOT_JOINED -> softTip(notJoined = true)
        INVITE_RECONNECT -> softTip(reconnect = true)
        INVITE_1_1 -> softTip(oneToOne = true)
        FAIL -> softTip(error = true)
        else -> softTip(error = true)
    }

    fun softPartial(): String =
        "$PARTIAL · No fake join success — wait for a real call UUID / incoming ring."

    /**
     * Hands the throwable straight to CallLinksHonesty.humanize and returns its result.
     */
    fun humanize(throwable: Throwable): String =
        CallLinksHonesty.humanize(throwable)
}

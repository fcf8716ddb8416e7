package com.qualeno.messenger.ui.features

import com.qualeno.messenger.crypto.ViewOnceHonesty

/**
 * Product copy for view-once messages. Wording stays within what the client does: a best-effort local wipe,
 * not a hard server burn and no guarantee against OS-level capture.
 */
object ViewOnceLabels {

    // ── Locked (before open) ──────────────────────────────────────
    fun lockedTitle(isVideo: Boolean) =
            if (isVideo) "View once video" else "View once photo"

    /**
     * Case-insensitive. "voice" and "audio" give voice, "video_note" and "video" give video, and
     * any other kind, including empty, gives photo.
     */
    fun lockedTitleFor(kind: String): String =
            when (kind.lowercase()) {
                "voice", "audio" -> "View once voice"
                else -> if (kind.lowercase() == "video_note" || kind.lowercase() == "video") "View once video" else "View once photo"
            }

    /** Retention for the in-app open/session; not a hard server burn. */
    fun lockedSubtitle() =
            "Tap to open once — local wipe on close (best-effort; not a hard server burn)"

    // ── Consumed / opened ─────────────────────────────────────────
    fun consumedTitle(isVideo: Boolean) =
            if (isVideo) "Video opened · wiped locally" else "Photo opened · wiped locally"

    /**
     * Uses the same kind mapping as lockedTitleFor, so the locked and consumed titles always agree
     * on the media type.
     */
    fun consumedTitleFor(kind: String): String =
            when (kind.lowercase()) {
                "voice", "audio" -> "Voice opened · wiped locally"
                "video_note", "video" -> "Video opened · wiped locally"
                else -> "Photo opened · wiped locally"
            }

    /**
     * The wording for this and the hints below comes from ViewOnceHonesty, so the copy stays in
     * one place.
     */
    fun consumedBody() = ViewOnceHonesty.alreadyOpenedHint()

    // ── Sender tile (sent by me) ──────────────────────────────────
    /** Sent by me, not opened yet. */
    fun senderWaiting(isVideo: Boolean) =
            if (isVideo) "View once video · not opened yet" else "View once photo · not opened yet"

    /** Sent by me, opened by the receiver. */
    fun senderOpened(isVideo: Boolean) =
            if (isVideo) "View once video · opened" else "View once photo · opened"

    // ── System messages ───────────────────────────────────────────
    fun openingLabel(encrypted: Boolean) = ViewOnceHonesty.busyOpeningHint(encrypted)

    /** Busy copy — the kind comes from [ViewOnceHonesty.resolveBusyKind]. */
    fun busyLabel(encrypted: Boolean, retrying: Boolean = false, loadingMedia: Boolean = false) =
            ViewOnceHonesty.busyHintFor(
                    ViewOnceHonesty.resolveBusyKind(
                            encrypted = encrypted,
                            retrying = retrying,
                            loadingMedia = loadingMedia,
                    ),
            )

    fun closingLabel() = ViewOnceHonesty.busyClosingHint()

    fun openFailedBody() = ViewOnceHonesty.errorOpenFailedHint()

    fun emptyBody() = ViewOnceHonesty.emptyHint()

    fun readyHint() = ViewOnceHonesty.readyHint()

    fun idleHint() = ViewOnceHonesty.idleHint()

    fun waitingHint() = ViewOnceHonesty.waitingHint()

    fun retryHint() = ViewOnceHonesty.retryHint()

    fun dismissHint() = ViewOnceHonesty.dismissHint()

    fun notBurnedHint() = ViewOnceHonesty.notBurnedFootnote()

    fun emptyNoRetryHint() = ViewOnceHonesty.emptyNoRetryHint()

    fun softFailHint() = ViewOnceHonesty.softFailHint()

    fun openSuccessRequiredHint() = ViewOnceHonesty.openSuccessRequiredHint()

    /** Copy that never implies OS-level prevention of observation. */
    fun noOsCaptureGuaranteeHint() = ViewOnceHonesty.noOsCaptureGuaranteeHint()

    fun expiredHint() = ViewOnceHonesty.expiredHint()

    fun screenshotHint() = ViewOnceHonesty.screenshotHint()

    /** OEM / wipe gap. */
    fun partialOemHint() = ViewOnceHonesty.partialOemHint()

    fun honesty() = ViewOnceHonesty.honestyFootnote()

    /**
     * Full line for conversation system rows (sender vs receiver). A known [state] wins; otherwise the line
     * follows [mine] and [opened].
     */
    fun stateLabel(
        state: String?,
        opened: Boolean,
        mine: Boolean,
        isVideo: Boolean,
    ): String = when (state) {
        "consumed" -> if (isVideo) "Video opened · wiped locally" else "Photo opened · wiped locally"
        "ready" -> lockedTitle(isVideo)
        "opened_by_peer" -> senderOpened(isVideo)
        "waiting" -> senderWaiting(isVideo)
        else -> when {
            // Sender cases come before the !opened check, so the sender never sees the receiver's
            // locked title. Unlike kind, state is matched case-sensitively.
            mine && opened -> senderOpened(isVideo)
            mine -> senderWaiting(isVideo)
            !opened -> lockedTitle(isVideo)
            // Only an opened message received by this user gets here, and it is shown as wiped
            // locally.
            isVideo -> "Video opened · wiped locally"
            else -> "Photo opened · wiped locally"
        }
    }
}

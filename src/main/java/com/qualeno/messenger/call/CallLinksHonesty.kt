/*
 * Holds fixed status, label and tip strings for creating, joining, revoking and listing call
 * links, plus functions that turn phases, errors and link records into those strings. humanize
 * turns a thrown error into a short sentence. softErrorTip recognises such a sentence or a status
 * constant and builds a long tip through softTip. linksHonestyFailed runs softErrorTip to decide
 * whether a status line counts as failure, busy or empty. The object keeps no mutable state.
 */
package com.qualeno.messenger.call

import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CallLinkDto

/**
 * Call Links status labels and soft tips for Create / Join / Mine.
 *
 * Call links ring the host (P2P); they are not a live SFU room by themselves.
 */
object CallLinksHonesty {
  /**
   * softErrorTip and linksHonestyFailed match these texts by exact equality and by fragments of
   * them, and linksHonestyFailed searches softTip output for them, so editing a constant can
   * change which tip or result a string gets.
   */
  const val PARTIAL = "Deep-link / create-join vary by server · Partial until live prove"
  const val RETRY_BUSY = "Retrying…"
  const val BUSY_CREATE = "Still creating call link…"
  const val BUSY_JOIN = "Still joining…"
  const val BUSY_REVOKE = "Still revoking…"
  const val BUSY_INVITE = "Invite still creating…"
  const val EMPTY_IDLE = "Create, share, or join a call link · guests must be signed in."
  const val EMPTY_JOIN = "Paste a full call link or the code from the end of the URL."
  const val EMPTY_MINE = "No links yet. Create one on the Create tab, then Share or Copy."
  const val EMPTY_URL = "Link created but URL is empty — try again."
  const val HOST_OWN = "This is your link. Share it — when someone joins, you’ll get an incoming call."
  const val CREATED = "Link created — share it so others can ring you."
  const val COPIED = "Link copied"
  const val FAIL = "Call link failed — try again."
  const val SOFT_AUTH = "Guests must be signed in to join a call link."
  const val SOFT_RING = "Call links ring the host (P2P) · not a live SFU room by themselves"
  const val REVOKED = "Link revoked — it can’t be joined anymore."
  const val REVOKED_SHORT = "Link revoked."
  const val LABEL_CREATING = "Creating link…"
  const val LABEL_JOINING = "Joining…"
  const val LABEL_REVOKING = "Revoking…"
  const val LABEL_WORKING = "Working…"
  const val LABEL_LOADING_MINE = "Loading your links…"
  const val LABEL_DISMISS = "Dismiss"
  const val LABEL_RETRY = "Retry"
  const val NO_FAKE_JOIN = "No fake join success — wait for a real call UUID / incoming ring."
  const val NO_LIVE = "Not live create/join / deep-link proven — soft tips only."
  const val INVITE_1_1 =
      "Invite during a 1:1 call isn’t supported — use Calls → Call link, or start a group call."
  const val INVITE_NOT_JOINED = "Join the group call before inviting."
  const val INVITE_READY = "Invite link ready · share or copy"

  /**
   * busyLabel maps every phase to a label; IDLE falls back to the generic LABEL_WORKING.
   */
  enum class Phase { IDLE, CREATE, JOIN, REVOKE, LOAD_MINE }

  fun busyLabel(phase: Phase): String =
      when (phase) {
        Phase.CREATE -> LABEL_CREATING
        Phase.JOIN -> LABEL_JOINING
        Phase.REVOKE -> LABEL_REVOKING
        Phase.LOAD_MINE -> LABEL_LOADING_MINE
        Phase.IDLE -> LABEL_WORKING
      }

  /**
   * The branches are tested in order on the error message, and the first match wins; for example
   * "404 not found" gives the expired-or-not-found sentence.
   */
  fun humanize(throwable: Throwable): String {
    val raw = ApiError.message(throwable)
    return when {
      raw.contains("disabled", ignoreCase = true) ->
          "Call links are turned off on this server."
      raw.contains("expired", ignoreCase = true) ||
          raw.contains("not found", ignoreCase = true) ->
          "This call link expired or wasn’t found. Ask for a new one."
      raw.contains("revoked", ignoreCase = true) || raw.contains("closed", ignoreCase = true) ->
          "This call link was revoked or closed."
      // The plain "in use" test already covers "already in use".
      raw.contains("already in use", ignoreCase = true) || raw.contains("in use", ignoreCase = true) ->
          "This 1:1 link is busy. Wait and try again, or ask for an Open link."
      // && binds tighter than ||, so this matches "Invalid call link" or any message containing
      // both "Invalid" and "link".
      raw.contains("Invalid call link", ignoreCase = true) ||
          raw.contains("Invalid", ignoreCase = true) && raw.contains("link", ignoreCase = true) ->
          "That doesn’t look like a valid call link. Check the URL or code."
      // Any message containing the digits 401 anywhere also lands here.
      raw.contains("Unauthenticated", ignoreCase = true) || raw.contains("401", ignoreCase = true) ->
          "Sign in to join a call link."
      raw.contains("Please check your input", ignoreCase = true) ->
          "Couldn’t join — the link may be expired, revoked, or busy."
      raw.contains("Unable to resolve host", ignoreCase = true) ||
          raw.contains("Failed to connect", ignoreCase = true) ||
          raw.contains("timeout", ignoreCase = true) ->
          "Network error — check connection, then try again."
      // A blank message contains none of the fragments above, so it reaches this branch and yields
      // FAIL; other unmatched messages are cut to their first 160 characters.
      raw.isNullOrBlank() -> FAIL
      else -> raw.take(160)
    }
  }

  fun note(link: CallLinkDto): String {
    // A non-blank note from the link record wins over any text built from its status.
    link.note?.takeIf { it.isNotBlank() }?.let { return it }
    // A link counts as revoked by its status or by any non-blank revokedAt, even when the status
    // says otherwise.
    if (link.status.equals("revoked", ignoreCase = true) || !link.revokedAt.isNullOrBlank()) {
      return "This call link was revoked."
    }
    return if (link.status.equals("expired", ignoreCase = true)) {
      "This call link has expired."
    } else {
      "This call link can’t be joined right now."
    }
  }

  fun softTip(
      empty: Boolean = false,
      idle: Boolean = false,
      busy: Boolean = false,
      busyCreate: Boolean = false,
      busyJoin: Boolean = false,
      busyRevoke: Boolean = false,
      error: Boolean = false,
      emptyJoin: Boolean = false,
      emptyMine: Boolean = false,
      emptyUrl: Boolean = false,
      hostOwn: Boolean = false,
      created: Boolean = false,
  ): String {
    // The first true flag in this order decides the tip, so softTip(busy = true, error = true)
    // gives the busy text; empty and emptyJoin give the same text.
    val base =
        when {
          busyCreate -> "$BUSY_CREATE · $NO_LIVE · $PARTIAL"
          busyJoin -> "$BUSY_JOIN · $NO_FAKE_JOIN · $NO_LIVE · $PARTIAL"
          busyRevoke -> "$BUSY_REVOKE · $NO_LIVE · $PARTIAL"
          busy -> "Working… · $NO_LIVE · $PARTIAL"
          emptyJoin -> "$EMPTY_JOIN · $NO_LIVE · $PARTIAL"
          emptyMine -> "$EMPTY_MINE · $NO_LIVE · $PARTIAL"
          emptyUrl -> "$EMPTY_URL · $NO_FAKE_JOIN · $NO_LIVE · $PARTIAL"
          empty -> "$EMPTY_JOIN · $NO_LIVE · $PARTIAL"
          hostOwn -> "$HOST_OWN · $NO_FAKE_JOIN · $NO_LIVE · $PARTIAL"
          created -> "$CREATED · $SOFT_RING · $NO_FAKE_JOIN · $NO_LIVE · $PARTIAL"
          error -> "$FAIL · $NO_FAKE_JOIN · $NO_LIVE · $PARTIAL"
          idle -> "$EMPTY_IDLE · $NO_FAKE_JOIN · $NO_LIVE · $PARTIAL"
          else -> null
        }
    // With no flag set the general tip from softPartial is returned.
    return base ?: softPartial()
  }

  /** Maps a raw status string to its soft tip. */
  fun softErrorTip(raw: String?): String =
      when {
        // Each branch accepts the exact constant or a case-insensitive fragment of it, tested in
        // order; EMPTY_URL ("Link created but URL is empty…") hits the URL-empty branch before the
        // "Link created" one.
        raw == null -> softTip(error = true)
        raw == BUSY_CREATE || raw.contains("Still creating", true) -> softTip(busyCreate = true)
        raw == BUSY_JOIN || raw.contains("Still joining", true) -> softTip(busyJoin = true)
        raw == BUSY_REVOKE || raw.contains("Still revoking", true) -> softTip(busyRevoke = true)
        raw == EMPTY_JOIN || raw.contains("Paste a full call link", true) -> softTip(emptyJoin = true)
        raw == EMPTY_MINE || raw.contains("No links yet", true) -> softTip(emptyMine = true)
        raw == EMPTY_URL || raw.contains("URL is empty", true) -> softTip(emptyUrl = true)
        raw == HOST_OWN || raw.contains("your link", true) -> softTip(hostOwn = true)
        raw == CREATED || raw.contains("Link created", true) -> softTip(created = true)
        raw == EMPTY_IDLE || raw.contains("Create, share, or join", true) -> softTip(idle = true)
        // This branch and else both give the error tip, so any string not matched above ends
        // there.
        raw.contains("expired", true) ||
            raw.contains("revoked", true) ||
            raw.contains("wasn’t found", true) ||
            raw.contains("wasn't found", true) ||
            raw.contains("in use", true) ||
            raw.contains("Sign in", true) ||
            raw.contains("Network error", true) ||
            raw.contains("turned off", true) ||
            raw.contains("Couldn’t join", true) ||
            raw.contains("Couldn't join", true) ||
            raw.contains("can’t be joined", true) ||
            raw.contains("can't be joined", true) ||
            raw == FAIL ||
            raw.contains("Call link failed", true) ->
            softTip(error = true)
        else -> softTip(error = true)
      }

  /**
   * Also the fallback of softTip when no flag is set.
   */
  fun softPartial(): String =
      "$SOFT_AUTH · $SOFT_RING · $NO_FAKE_JOIN · $NO_LIVE · $PARTIAL"

  /** True when [raw] maps to a failure, busy or empty tip; success strings never count. */
  fun linksHonestyFailed(raw: String?): Boolean {
    // Null or blank input never counts as failed.
    if (raw.isNullOrBlank()) return false
    // Success texts return false first; "Link created" is excluded here only when "URL is empty"
    // is absent, so EMPTY_URL goes on to count as failed.
    if (
        raw == CREATED ||
            (raw.contains("Link created", true) && !raw.contains("URL is empty", true)) ||
            raw == HOST_OWN ||
            raw.contains("your link", true) ||
            raw == COPIED ||
            raw == INVITE_READY ||
            raw == REVOKED ||
            raw == REVOKED_SHORT ||
            raw.contains("Link revoked", true)
    ) {
      return false
    }
    // Unmatched strings map to the error tip, which contains FAIL, so for example "Retrying…"
    // returns true; the idle tip contains none of these texts, so EMPTY_IDLE returns false.
    val tip = softErrorTip(raw)
    return tip.contains(FAIL) ||
        tip.contains(BUSY_CREATE) ||
        tip.contains(BUSY_JOIN) ||
        tip.contains(BUSY_REVOKE) ||
        tip.contains(EMPTY_JOIN) ||
        tip.contains(EMPTY_MINE) ||
        tip.contains(EMPTY_URL) ||
        tip.contains("Working…")
  }
}

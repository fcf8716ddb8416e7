/*
 * Turns ICE server inventory, ICE connection state and error strings into one-line status texts
 * about TURN/ICE readiness. fromInventory, pathTip and softErrorTip each reduce their input to a
 * single flag and hand it to softTip. softTip picks the first set flag in a fixed priority and
 * appends caveat fragments such as PARTIAL and NO_LIVE. crossNetChecklist and proveSeen format the
 * relay-proof lines, and turnHonestyNeedsAction scans any text for fragments that call for a
 * Retry. The object holds only constants, so calls may come in any order.
 */
package com.qualeno.messenger.call

/**
 * Report-only TURN/ICE copy built from [IceServerInventory] and ICE path state;
 * the texts carry no secrets.
 */
object CallTurnIceHonesty {
    /**
     * These texts are both output fragments and match keys for softErrorTip and
     * turnHonestyNeedsAction, so rewording one changes what those methods recognise.
     */
    const val TURN_READY = "TURN ready · soft inventory only (no secrets)"
    const val TURN_MISSING = "TURN missing — Wi‑Fi↔cellular may fail until ops configure TURN."
    const val STUN_ONLY = "STUN present · TURN not configured on this build"
    const val NOT_PROD = "ICE inventory not marked production-ready by the server."
    const val UNREACHABLE = "ICE servers API unreachable — check network, then Retry."
    const val EMPTY = "No ICE inventory yet — wait until Connected, then Retry."
    const val EMPTY_IDLE = "Soft ICE path + TURN inventory · not a live Wi‑Fi↔4G probe."
    const val EMPTY_SFU = "SFU uses LiveKit media ICE — P2P TURN inventory is N/A on group calls."
    const val BUSY = "Still loading ICE / TURN inventory…"

    const val PATH_HOST = "ICE path · host — soft estimate only"
    const val PATH_SRFLX = "ICE path · srflx (STUN) — soft estimate only"
    const val PATH_RELAY = "ICE path · relay (TURN) — soft estimate only"
    const val PATH_CHECKING = "ICE checking path…"
    const val PATH_FAILED = "ICE path failed — check TURN / network, then Retry"

    /**
     * softTip appends this to every branch, and softPartial starts with it.
     */
    const val PARTIAL = "TURN / ICE soft diag · Partial until Wi‑Fi↔4G live prove"
    const val NO_LIVE = "Not Wi‑Fi↔4G live-proven — soft diag / inventory only."
    const val WIFI_CELLULAR = "Other country / Wi‑Fi↔4G needs TURN — not WhatsApp. Not live-proven."

    /** Force-relay affordance copy. */
    const val FORCE_RELAY_OFF =
        "Normal ICE (host/srflx/relay). Cross-net needs TURN for Wi‑Fi↔4G."
    const val FORCE_RELAY_ON =
        "This / next 1:1 call forces TURN relay only — stay on one network, confirm relay, then switch Wi‑Fi↔4G."
    const val PROVE_IN_CALL_FORCE =
        "Force-relay ON · only TURN candidates — soft prove assist"
    const val PROVE_NEVER =
        "No relay (TURN) path recorded on this phone yet."
    const val PROVE_BANNER_RELAY =
        "ICE path · relay (TURN) seen this call — soft prove only · Partial"
    const val PROVE_STEPS =
        "1) Confirm TURN ready  2) Force TURN ON  3) 1:1 call on Wi‑Fi  4) Hang up, switch to 4G, call again  5) Checklist ticks both."
    const val CHECKLIST_PARTIAL = "Cross-net checklist incomplete — need relay on both Wi‑Fi and cellular (Force TURN ON)."
    const val CHECKLIST_BOTH =
        "Wi‑Fi ✓ + Cellular ✓ relay seen on this phone · still Partial (pair UAT not automatic)"

    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val RETRY_BUSY = "Retrying…"

    /**
     * `both` is taken as given and is not derived from wifi and cellular. For example, (true,
     * false, false) gives "Wi‑Fi ✓ · Cellular ○ · Cross-net checklist incomplete…".
     */
    fun crossNetChecklist(wifi: Boolean, cellular: Boolean, both: Boolean): String {
        val w = if (wifi) "Wi‑Fi ✓" else "Wi‑Fi ○"
        val c = if (cellular) "Cellular ✓" else "Cellular ○"
        return if (both) "$w · $c · $CHECKLIST_BOTH" else "$w · $c · $CHECKLIST_PARTIAL"
    }

    fun proveSeen(ageMin: Long, network: String, mode: String): String {
        // A negative or zero age reads "just now". Hours use integer division, so 45 gives "45m
        // ago" and 150 gives "2h ago".
        val age = when {
            ageMin < 1L -> "just now"
            ageMin < 60L -> "${ageMin}m ago"
            else -> "${ageMin / 60L}h ago"
        }
        return "Relay seen $age · net=$network · $mode · still Partial (need Wi‑Fi↔4G pair)"
    }

    /** Compact tip; the first matching flag in priority order wins. */
    fun softTip(
        empty: Boolean = false,
        idle: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        unreachable: Boolean = false,
        turnMissing: Boolean = false,
        turnReady: Boolean = false,
        stunOnly: Boolean = false,
        notProd: Boolean = false,
        sfu: Boolean = false,
        pathFailed: Boolean = false,
        pathChecking: Boolean = false,
        pathRelay: Boolean = false,
        pathSrflx: Boolean = false,
        pathHost: Boolean = false,
    ): String = when {
        // Branch order is the priority. busy outranks everything, error and pathFailed share one
        // text, and inventory flags outrank path flags: turnReady plus pathRelay yields the
        // TURN_READY text. If no flag is set, the result falls through to softPartial.
        busy -> "$BUSY · $PARTIAL"
        unreachable -> "$UNREACHABLE · $NO_LIVE · $PARTIAL"
        error || pathFailed -> "$PATH_FAILED · $WIFI_CELLULAR · $NO_LIVE · $PARTIAL"
        sfu -> "$EMPTY_SFU · $PARTIAL"
        empty -> "$EMPTY · $PARTIAL"
        turnMissing -> "$TURN_MISSING · $WIFI_CELLULAR · $NO_LIVE · $PARTIAL"
        stunOnly -> "$STUN_ONLY · $WIFI_CELLULAR · $NO_LIVE · $PARTIAL"
        notProd -> "$NOT_PROD · $NO_LIVE · $PARTIAL"
        turnReady -> "$TURN_READY · $NO_LIVE · $PARTIAL"
        pathChecking -> "$PATH_CHECKING · $PARTIAL"
        pathRelay -> "$PATH_RELAY · $NO_LIVE · $PARTIAL"
        pathSrflx -> "$PATH_SRFLX · $PARTIAL"
        pathHost -> "$PATH_HOST · $PARTIAL"
        idle -> "$EMPTY_IDLE · $NO_LIVE · $PARTIAL"
        else -> softPartial()
    }

    /**
     * Fallback when softTip gets no flag. Unlike the other tips, it leads with PARTIAL and always
     * contains WIFI_CELLULAR.
     */
    fun softPartial(): String = "$PARTIAL · $NO_LIVE · $WIFI_CELLULAR"

    /** State copy derived from the ICE server inventory (no secrets in text). */
    fun fromInventory(inv: IceServerInventory?): String = when {
        // A missing inventory is reported the same way as an empty one.
        inv == null -> softTip(empty = true)
        // The note is checked case-insensitively before any counts, so an "unreachable" note wins
        // even when TURN counts look fine.
        inv.note?.contains("unreachable", ignoreCase = true) == true ->
            softTip(unreachable = true)
        // Either no TURN servers or TURN not flagged configured leads here. Exactly one of the two
        // flags is true: turnCount 0 with stunCount 2 gives STUN_ONLY, and stunCount 0 gives
        // TURN_MISSING.
        inv.turnCount <= 0 || !inv.turnConfigured ->
            softTip(
                turnMissing = inv.stunCount <= 0,
                stunOnly = inv.stunCount > 0,
            )
        // productionReady is only consulted once TURN is present and configured.
        !inv.productionReady -> softTip(notProd = true)
        else -> softTip(turnReady = true)
    }

    /** Resolve path hint from ICE state + the first known local/remote candidate type (soft only). */
    fun pathTip(
        localType: String?,
        remoteType: String?,
        iceState: String?,
    ): String {
        // localType is tried before remoteType, and only relay, srflx or host count. Local "prflx"
        // with remote "relay" yields relay, and two nulls leave type null.
        val type = listOfNotNull(localType, remoteType).firstOrNull {
            it.equals("relay", true) || it.equals("srflx", true) || it.equals("host", true)
        }
        return when {
            // ICE state is checked before candidate type, so FAILED with a relay candidate still
            // reports failure. A null state or type matches no branch and ends at the idle tip.
            iceState.equals("FAILED", true) ->
                softTip(pathFailed = true)
            iceState.equals("CHECKING", true) ->
                softTip(pathChecking = true)
            type.equals("relay", true) ->
                softTip(pathRelay = true)
            type.equals("srflx", true) ->
                softTip(pathSrflx = true)
            type.equals("host", true) ->
                softTip(pathHost = true)
            else -> softTip(idle = true)
        }
    }

    /** Map an inline error string to an honest tip. */
    fun softErrorTip(raw: String?): String {
        // A null error string gets the same tip as a failed path.
        if (raw == null) return softTip(error = true)
        return when {
            // Each branch accepts the exact constant or a looser key substring. The order matters,
            // so "relay host path" stops at the relay branch, and "ICE failed: timeout" reaches
            // pathFailed.
            raw == BUSY || raw.contains("Still loading ICE", ignoreCase = true) ->
                softTip(busy = true)
            raw == UNREACHABLE || raw.contains("unreachable", ignoreCase = true) ->
                softTip(unreachable = true)
            raw == EMPTY || raw.contains("No ICE inventory", ignoreCase = true) ->
                softTip(empty = true)
            raw == EMPTY_SFU || raw.contains("P2P TURN inventory is N/A", ignoreCase = true) ->
                softTip(sfu = true)
            raw == TURN_MISSING || raw.contains("TURN missing", ignoreCase = true) ->
                softTip(turnMissing = true)
            raw == STUN_ONLY || raw.contains("TURN not configured", ignoreCase = true) ->
                softTip(stunOnly = true)
            raw == NOT_PROD || raw.contains("production-ready", ignoreCase = true) ->
                softTip(notProd = true)
            raw == TURN_READY || raw.contains("TURN ready", ignoreCase = true) ->
                softTip(turnReady = true)
            raw == PATH_FAILED || raw.contains("ICE path failed", ignoreCase = true) ||
                raw.contains("ICE failed", ignoreCase = true) ->
                softTip(pathFailed = true)
            raw == PATH_CHECKING || raw.contains("checking path", ignoreCase = true) ->
                softTip(pathChecking = true)
            // relay and srflx match as bare substrings, so any text mentioning them lands here,
            // including FORCE_RELAY_ON.
            raw.contains("relay", ignoreCase = true) ->
                softTip(pathRelay = true)
            raw.contains("srflx", ignoreCase = true) ->
                softTip(pathSrflx = true)
            // host also needs "path" in the text; "host" alone falls through to the error tip.
            raw.contains("host", ignoreCase = true) && raw.contains("path", ignoreCase = true) ->
                softTip(pathHost = true)
            else ->
                when {
                    // Checks the WIFI_CELLULAR text plus two spellings of Wi‑Fi↔cellular that
                    // differ only in the hyphen character, and maps all three to the TURN-missing
                    // tip.
                    raw.contains(WIFI_CELLULAR, ignoreCase = true) ||
                        raw.contains("Wi‑Fi↔cellular", ignoreCase = true) ||
                        raw.contains("Wi-Fi↔cellular", ignoreCase = true) ->
                        softTip(turnMissing = true)
                    else -> softTip(error = true)
                }
        }
    }

    /**
     * Null or blank input never needs action. All checks are case-insensitive substring tests, so
     * a whole softTip result can be passed in. softPartial's output returns true because it
     * contains WIFI_CELLULAR, while a TURN_READY tip returns false.
     */
    fun turnHonestyNeedsAction(raw: String?): Boolean {
        if (raw.isNullOrBlank()) return false
        return raw.contains(BUSY, ignoreCase = true) ||
            raw.contains(UNREACHABLE, ignoreCase = true) ||
            raw.contains(EMPTY, ignoreCase = true) ||
            raw.contains(TURN_MISSING, ignoreCase = true) ||
            raw.contains(STUN_ONLY, ignoreCase = true) ||
            raw.contains(NOT_PROD, ignoreCase = true) ||
            raw.contains(PATH_FAILED, ignoreCase = true) ||
            raw.contains("unreachable", ignoreCase = true) ||
            raw.contains("TURN missing", ignoreCase = true) ||
            raw.contains("ICE path failed", ignoreCase = true) ||
            raw.contains(WIFI_CELLULAR, ignoreCase = true)
    }
}

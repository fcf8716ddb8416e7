/*
 * Turns raw call status, hint and error strings into short user copy, or into null when a line
 * should be hidden. Each of the three public cleaners trims its input, turns null or blank input
 * into null, and then asks the private isDevEssay classifier whether the text is internal
 * diagnostic wording. Non-essay text mostly passes through. Essay text is matched by
 * case-insensitive keyword checks in a fixed order, and the first match wins. No state is shared,
 * so the cleaners can be called in any order.
 */
package com.qualeno.messenger.call

/**
 * User-facing copy cleaner for call UI.
 *
 * Maps raw engine/dev strings (e.g. `ICE RECONNECTING`, `Reconnecting…`,
 * long honesty essays) to short human copy. Non-essay short strings pass
 * through unchanged.
 *
 * One place for "dev U+00B7 essay leaked to UI" scrub.
 */
object CallUiClean {

    /**
     * Dev honesty toggle; not consulted by the cleaners below.
     * Default false = ship-clean.
     */
    const val SHOW_DEV_HONESTY: Boolean = false

    /** Clean the face-row status slot (e.g. `ICE RECONNECTING` → `Reconnecting…`). */
    fun faceStatus(raw: String?): String? {
        // Trimming comes before the empty check, so input that is only whitespace gives null
        // rather than an empty label.
        val s = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Only essay text is rewritten, so a plain short string such as "Ringing…" comes back as
        // it is.
        if (!isDevEssay(s)) return s
        return when {
            // This runs first, so an essay that mentions both hold and reconnect shows "On hold".
            s.contains("hold", ignoreCase = true) -> "On hold"
            // For example, "ICE RECONNECTING" lowercases to "ice reconnecting", which starts with
            // "ice " and contains "reconnect", so it is an essay and maps here to "Reconnecting…".
            s.contains("Reconnecting", ignoreCase = true) ||
                s.contains("reconnect", ignoreCase = true) -> "Reconnecting…"
            s.contains("Answering", ignoreCase = true) -> "Answering…"
            // An essay that matches none of these branches gives null and leaves the status slot
            // empty.
            s.contains("Connecting", ignoreCase = true) ||
                s.contains("Starting", ignoreCase = true) -> "Connecting…"
            // Ringing and incoming essays map to fixed short copy.
            s.contains("Ringing", ignoreCase = true) ||
                s.contains("Incoming", ignoreCase = true) -> "Ringing…"
            else -> null
        }
    }

    /** Clean the face-row hint line (stop `Network \u00b7 STUN reflexive path (not Wi\u2011Fi\u21944G)` walls). */
    fun faceHint(raw: String?): String? {
        val s = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Keep short honest one-liners already shaped for humans.
        if (s.contains("peer needs app open", ignoreCase = true) ||
            s.contains("peer notifications off", ignoreCase = true)
        ) return s
        // In the non-essay branch, a hint of 48 characters or fewer always passes through, and a
        // longer one is compressed only when it names one of the four listed families.
        if (!isDevEssay(s)) {
            // Too long: compress known families.
            if (s.length > 48 && (
                    s.contains("TURN", ignoreCase = true) ||
                        s.contains("WhatsApp", ignoreCase = true) ||
                        s.contains("Autostart", ignoreCase = true) ||
                        s.contains("Partial", ignoreCase = true)
                    )
            ) {
                // For example, a 60-character hint with "TURN" and "Waiting" becomes "Waiting for
                // answer", while a long TURN hint with no waiting, ringing, reconnect or ICE word
                // gives null.
                return when {
                    s.contains("Waiting", ignoreCase = true) ||
                        s.contains("Ringing peer", ignoreCase = true) -> "Waiting for answer"
                    s.contains("reconnect", ignoreCase = true) ||
                        s.contains("ICE", ignoreCase = true) -> "Reconnecting…"
                    else -> null
                }
            }
            // Long text outside those families is also returned unchanged.
            return s
        }
        // Essay hints are checked in order; debounce and flap lines are dropped before any
        // reconnect wording is matched.
        return when {
            s.contains("debounce", ignoreCase = true) || s.contains("flap", ignoreCase = true) ->
                null // drop — jitter helper line
            s.contains("Reconnecting", ignoreCase = true) ||
                s.contains("ICE restart", ignoreCase = true) ||
                s.contains("ICE DISCONNECTED", ignoreCase = true) ||
                s.contains("ICE CHECKING", ignoreCase = true) ||
                s.contains("ICE failed", ignoreCase = true) ||
                s.contains("Retrying connection", ignoreCase = true) ||
                s.contains("Still reconnecting", ignoreCase = true) ||
                s.contains("Network changed", ignoreCase = true) ||
                s.contains("Network unstable", ignoreCase = true) ||
                s.contains("rejoin", ignoreCase = true) -> "Reconnecting…"
            // Connection failure is checked before the audio-route and peer branches, so it wins
            // when an essay mentions several of them.
            s.contains("Couldn't connect", ignoreCase = true) -> "Couldn't connect — try again"
            s.contains("Earpiece", ignoreCase = true) -> "Earpiece on"
            // Only short speaker essays map here; a 45-character essay that mentions Speaker and
            // Bluetooth falls through and becomes "Bluetooth".
            s.contains("Speaker", ignoreCase = true) && s.length < 40 -> "Speaker on"
            s.contains("Bluetooth", ignoreCase = true) || s.contains("BT SCO", ignoreCase = true) ->
                "Bluetooth"
            // This output contains "peer needs app open", which the pass-through check at the top
            // returns unchanged, so cleaning the result a second time keeps it.
            s.contains("no call token", ignoreCase = true) ||
                s.contains("no_device_tokens", ignoreCase = true) ||
                s.contains("Peer has no", ignoreCase = true) ->
                "Waiting for answer — peer needs app open"
            // The output contains "peer notifications off", so a second pass also keeps it
            // unchanged.
            s.contains("notify failed", ignoreCase = true) ||
                s.contains("send_failed", ignoreCase = true) ->
                "Waiting for answer — peer notifications off"
            s.contains("Ringing peer", ignoreCase = true) ||
                s.contains("Waiting for answer", ignoreCase = true) ||
                s.contains("peer needs app open", ignoreCase = true) ||
                s.contains("call notifications", ignoreCase = true) ->
                "Waiting for answer"
            // Weak-link and reachability essays are hidden rather than rewritten.
            s.contains("Live link weak", ignoreCase = true) ||
                s.contains("server reachability", ignoreCase = true) ->
                null
            s.contains("Allow microphone", ignoreCase = true) -> "Allow microphone"
            else -> null
        }
    }

    /** Clean raw terminal error strings. */
    fun userFacingError(raw: String?): String? {
        val s = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Essay errors become one of two generic retry messages, or null; "Couldn't connect" and
        // "STUCK" are checked before the broader "failed".
        if (isDevEssay(s)) {
            return when {
                s.contains("Couldn't connect", ignoreCase = true) ||
                    s.contains("STUCK", ignoreCase = true) -> "Couldn't connect — try again"
                s.contains("failed", ignoreCase = true) -> "Call failed — try again"
                else -> null
            }
        }
        // Non-essay errors pass through unless they match one of the internal prefixes or phrases
        // below, which give null.
        return when {
            s.contains("Partial until", ignoreCase = true) -> null
            s.startsWith("End-screen / rating", ignoreCase = true) -> null
            s.startsWith("Quality badge", ignoreCase = true) -> null
            s.startsWith("In-call MediaRecorder", ignoreCase = true) -> null
            s.startsWith("NS/AEC", ignoreCase = true) -> null
            // A "Network ·" line is hidden only when it also mentions Partial; "Network · Partial"
            // gives null here, because it lacks "partial until" and so is not an essay.
            s.startsWith("Network ·", ignoreCase = true) && s.contains("Partial", ignoreCase = true) -> null
            else -> s
        }
    }

    /**
     * The text is lowercased once and every needle is lowercase, so all checks ignore case.
     */
    private fun isDevEssay(msg: String): Boolean {
        val m = msg.lowercase()
        // Because && binds tighter than ||, "stun" and "ice" must both appear for that clause:
        // "STUN ok, ICE checking" counts as an essay, but "STUN ok" alone does not.
        return m.contains("partial until") ||
            m.contains("not live-proven") ||
            m.contains("live prove") ||
            m.contains("not whatsapp") ||
            m.contains("wi\u2011fi\u21944g") ||
            m.contains("wi-fi\u21944g") ||
            m.contains("wifi\u21944g") ||
            m.contains("network flap") ||
            m.contains("debounce") ||
            m.contains("srflx") ||
            m.contains("stun") && m.contains("ice") ||
            m.contains("turn /") ||
            m.contains("needs turn") ||
            m.contains("callservice") ||
            m.contains("livekit") ||
            m.contains("self-host") ||
            m.contains("p5 soak") ||
            m.contains("gsm call-waiting") ||
            m.contains("not cellular") ||
            (m.contains("ice ·") || m.startsWith("ice ")) && m.contains("reconnect")
    }
}

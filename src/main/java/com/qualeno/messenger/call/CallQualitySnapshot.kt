package com.qualeno.messenger.call

import java.util.Locale

/**
 * Live ICE/RTP call quality and connection path.
 * RTT, loss, bitrate, jitter plus a quality label.
 */
data class CallQualitySnapshot(
    val rttMs: Long? = null,
    val packetLossPct: Float? = null,
    val bitrateKbps: Int? = null,
    val jitterMs: Double? = null,
    /** Raw ICE / connection hint for fallback display (checking, connected, idle, stats-error). */
    val iceOrConn: String? = null,
    /** Quality label, or null when stats didn't arrive. */
    val qualityLabel: String? = null,
    /** Local ICE candidate type (host / srflx / relay). */
    val localCandidateType: String? = null,
    /** Remote ICE candidate type (host / srflx / relay). */
    val remoteCandidateType: String? = null,
    val source: String = "unknown",
    /** Adaptive bitrate: encoder capped for a poor network. */
    val adaptingPoorNetwork: Boolean = false,
    /** Adaptive tier label. */
    val adaptiveTier: String? = null,
    /** Local capture mode. */
    val captureWidth: Int? = null,
    val captureHeight: Int? = null,
    val captureFps: Int? = null,
    /** Active encode max bitrate. */
    val encodeMaxKbps: Int? = null,
    val onWifi: Boolean? = null,
    val planFullHd: Boolean? = null,
    val camera1080: Boolean? = null,
    val turnRelay: Boolean? = null,
    val lessData: Boolean? = null
) {
    /**
     * Short path label for ICE row. [relay] = TURN; [srflx] = STUN srflx;
     * [host] = direct host candidate pair.
     */
    fun icePathLabel(iceStateFallback: String? = null): String {
        // Prefer the connection hint when present (e.g. "connected", "checking").
        val rawHint = iceOrConn ?: iceStateFallback
        // The order sets precedence: relay on either side wins over srflx, then prflx, then host.
        // A pair with one relay side counts as relayed.
        val pathBit = when {
            localCandidateType.equals("relay", true)
                || remoteCandidateType.equals("relay", true) -> "relay (TURN)"
            localCandidateType.equals("srflx", true)
                || remoteCandidateType.equals("srflx", true) -> "srflx (STUN)"
            localCandidateType.equals("prflx", true)
                || remoteCandidateType.equals("prflx", true) -> "prflx"
            localCandidateType.equals("host", true) -> "host"
            // No path label when the local type is unrecognised or null and the remote type is
            // null. A recognised remote type with no other match falls back to "host".
            remoteCandidateType == null -> null
            else -> "host"
        }
        // Upper-casing with Locale.ROOT keeps matching stable in any device locale. An empty hint
        // gives no state part, and an unknown hint is shown unchanged.
        val stateBit = when (rawHint?.uppercase(Locale.ROOT)) {
            "CONNECTED", "COMPLETED", "SUCCEEDED", "succeeded" -> "Connected"
            "CHECKING", "NEW" -> "Checking"
            "FAILED" -> "Failed"
            "DISCONNECTED" -> "Disconnected"
            "IDLE" -> "Idle"
            "STATS-ERROR" -> "Stats error"
            "" -> null
            else -> rawHint
        }
        // For example, "Connected · relay (TURN)". When both parts are null, the label is "ICE
        // unknown".
        return listOfNotNull(stateBit, pathBit)
            .joinToString(" · ")
            .ifBlank { "ICE unknown" }
    }

    /** HUD lines, with an explicit empty state instead of missing numbers. */
    fun lines(): List<String> {
        // equals() on a null String returns false here, so a null hint skips both early returns.
        if (iceOrConn.equals("stats-error", ignoreCase = true)) {
            return listOf(
                "Stats error — retry toggle or wait for media",
                "src · $source"
            )
        }
        if (iceOrConn.equals("idle", ignoreCase = true)) {
            return listOf("No stats yet — wait ~2s for first sample", "src · $source")
        }
        val out = ArrayList<String>(8)
        qualityLabel?.let { out.add("Quality · $it") }
        adaptiveTier?.let { tier ->
            out.add("Adapt · $tier" + if (adaptingPoorNetwork) " (poor net)" else "")
        }
        CallAdaptiveBitrateHonesty.fullHdProbeLine(
            encodeWidth = captureWidth,
            encodeHeight = captureHeight,
            encodeFps = captureFps,
            encodeMaxKbps = encodeMaxKbps,
            onWifi = onWifi,
            planFullHd = planFullHd,
            camera1080 = camera1080,
            turnRelay = turnRelay,
            lessData = lessData,
            softTier = adaptiveTier
        )?.let(out::add)
        out.add("ICE · ${icePathLabel()}")
        if (localCandidateType != null || remoteCandidateType != null) {
            out.add("Cand · L=${localCandidateType ?: "?"} R=${remoteCandidateType ?: "?"}")
        }
        rttMs?.let { out.add("RTT · ${it} ms") }
        packetLossPct?.let { out.add("Loss · ${"%.1f".format(it)}%") }
        bitrateKbps?.let { out.add("Bitrate · $it kbps") }
            ?: run {
                // An RTT value shows a first p2p sample arrived, while the bitrate still needs a
                // second poll.
                if (source == "p2p" && rttMs != null) {
                    out.add("Bitrate · pending (need 2nd poll)")
                }
            }
        jitterMs?.let { out.add("Jitter · ${"%.0f".format(it)} ms") }
        val anyMetric =
            rttMs != null || packetLossPct != null || bitrateKbps != null || jitterMs != null
                || qualityLabel != null
        // The ICE line is always present, so a size of at most 1 means nothing but the ICE line
        // was added and no metric arrived.
        if (!anyMetric && out.size <= 1) {
            out.add("Stats unavailable on this stack (OEM / SFU)")
        } else if (!anyMetric && source == "sfu") {
            out.add("SFU HUD is quality + room state · bitrate/RTT often missing (Partial)")
        }
        // The source line is always last, including in the early-return cases.
        out.add("src · $source")
        return out
    }
}

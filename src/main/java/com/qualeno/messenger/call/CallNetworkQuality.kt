/*
 * Reduces a CallQualitySnapshot to a four-state badge for in-call controls. fromSnapshot tries its
 * cases in a fixed order: no snapshot, an SFU-sourced quality label, audio over connected ICE with
 * no RTT or loss yet, a snapshot with no measurable signal (which falls back on the adaptive
 * flags), and finally AdaptiveVideoBitrate's network pressure. An audio call with ICE connected
 * resolves to GOOD at several of these steps. label and honestyHint turn a badge into text.
 */
package com.qualeno.messenger.call

import java.util.Locale

/**
 * Honest 3-color network quality for control-rail badges.
 * Blends SFU labels with adaptive tier / network pressure.
 */
object CallNetworkQuality {
    fun fromSnapshot(
        snap: CallQualitySnapshot?,
        forVideo: Boolean = true,
        iceConnected: Boolean = false,
    ): CallNetworkQualityBadge {
        // With no snapshot at all, only a connected audio call earns a badge other than UNKNOWN.
        if (snap == null) {
            return if (!forVideo && iceConnected) {
                CallNetworkQualityBadge.GOOD
            } else {
                CallNetworkQualityBadge.UNKNOWN
            }
        }
        if (snap.source == "sfu") {
            when (snap.qualityLabel?.lowercase()) {
                "excellent", "good" -> return CallNetworkQualityBadge.GOOD
                "poor", "lost" -> return CallNetworkQualityBadge.POOR
                // A null, "unknown" or empty label falls through to the adaptive flag below. Any
                // other label not listed, such as "fair", becomes FAIR.
                null, "unknown", "" -> Unit
                else -> return CallNetworkQualityBadge.FAIR
            }
            return if (snap.adaptingPoorNetwork) {
                CallNetworkQualityBadge.POOR
            } else if (!forVideo && iceConnected) {
                CallNetworkQualityBadge.GOOD
            } else {
                CallNetworkQualityBadge.UNKNOWN
            }
        }
        // P2P: ICE up but no RTT/loss yet — audio in-call should read Good, not unknown.
        if (!forVideo && iceConnected && !hasLossOrRtt(snap)) {
            return CallNetworkQualityBadge.GOOD
        }
        if (!hasMeasurableSignal(snap)) {
            return when {
                !forVideo && iceConnected -> CallNetworkQualityBadge.GOOD
                snap.adaptingPoorNetwork -> CallNetworkQualityBadge.POOR
                // The tier is matched case-insensitively. Example: "low" gives POOR and "Medium"
                // gives FAIR.
                snap.adaptiveTier.equals("LOW", ignoreCase = true) -> CallNetworkQualityBadge.POOR
                snap.adaptiveTier.equals("MEDIUM", ignoreCase = true) -> CallNetworkQualityBadge.FAIR
                else -> CallNetworkQualityBadge.UNKNOWN
            }
        }
        return when (AdaptiveVideoBitrate.networkPressure(snap, forVideo)) {
            AdaptiveVideoBitrate.NetworkPressure.OK -> CallNetworkQualityBadge.GOOD
            AdaptiveVideoBitrate.NetworkPressure.MODERATE -> CallNetworkQualityBadge.FAIR
            AdaptiveVideoBitrate.NetworkPressure.SEVERE -> CallNetworkQualityBadge.POOR
        }
    }

    fun hasLossOrRtt(snap: CallQualitySnapshot): Boolean =
        snap.rttMs != null || snap.packetLossPct != null

    /**
     * A bitrate of 0 does not count as a signal, but any RTT or loss value does, including 0.
     */
    fun hasMeasurableSignal(snap: CallQualitySnapshot): Boolean =
        snap.rttMs != null || snap.packetLossPct != null ||
            snap.bitrateKbps != null && snap.bitrateKbps > 0

    fun label(badge: CallNetworkQualityBadge): String =
        when (badge) {
            CallNetworkQualityBadge.GOOD -> "Good"
            CallNetworkQualityBadge.FAIR -> "Fair"
            CallNetworkQualityBadge.POOR -> "Poor"
            CallNetworkQualityBadge.UNKNOWN -> "Unknown"
        }

    /** Honesty hint for [badge], delegated to [CallQualityBadgeHonesty]. */
    fun honestyHint(
        badge: CallNetworkQualityBadge,
        isSfu: Boolean = false,
        busy: Boolean = false,
    ): String? = CallQualityBadgeHonesty.honestyHint(badge, isSfu, busy)
}

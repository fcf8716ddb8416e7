package com.qualeno.messenger.call

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Video tier selection honoring lessData — step down with hysteresis. */
object AdaptiveVideoBitrate {

    const val RAMP_GRACE_MS = 10_000L
    /**
     * Stepping down needs 3 consecutive weak ticks and stepping up needs 4 good ones, so quality
     * falls faster than it climbs back.
     */
    const val WEAK_STREAK_DOWN = 3
    const val GOOD_STREAK_UP = 4

    fun baselineTier(lessData: Boolean): AdaptiveVideoTier =
        if (lessData) AdaptiveVideoTier.MEDIUM else AdaptiveVideoTier.HIGH

    /**
     * Send profile per tier: 1080p only on Wi‑Fi without TURN relay when the plan and camera allow it;
     * otherwise HIGH caps at 720p (≤~1.8 Mbps), lessData caps at 320x240 (≤~250 kbps).
     * Screen share keeps full resolution and trades frame rate and bitrate instead.
     */
    fun profile(
        tier: AdaptiveVideoTier,
        lessData: Boolean,
        screenShare: Boolean,
        onWifi: Boolean = false,
        allowFullHdPlan: Boolean = false,
        turnRelay: Boolean = false,
        cameraCan1080: Boolean = false,
    ): AdaptiveVideoProfile {
        // Width and height 0 keep the capture size, and scaleResolutionDownBy shrinks it. For
        // example, MEDIUM at 1.5 sends a 1920x1080 share as 1280x720.
        if (screenShare) {
            return when (tier) {
                AdaptiveVideoTier.HIGH -> AdaptiveVideoProfile(
                    width = 0,
                    height = 0,
                    fps = if (lessData) 10 else 15,
                    maxBitrateBps = 1_200_000,
                    scaleResolutionDownBy = 1.0,
                )
                AdaptiveVideoTier.MEDIUM -> AdaptiveVideoProfile(0, 0, 10, 600_000, 1.5)
                AdaptiveVideoTier.LOW -> AdaptiveVideoProfile(0, 0, 8, 300_000, 2.0)
            }
        }
        // Under lessData, HIGH and MEDIUM send the same 320x240 profile.
        if (lessData) {
            return when (tier) {
                AdaptiveVideoTier.HIGH, AdaptiveVideoTier.MEDIUM ->
                    AdaptiveVideoProfile(320, 240, 15, 250_000, 1.0)
                AdaptiveVideoTier.LOW -> AdaptiveVideoProfile(240, 180, 10, 120_000, 1.5)
            }
        }
        return when (tier) {
            AdaptiveVideoTier.HIGH -> highProfile(
                onWifi = onWifi,
                allowFullHdPlan = allowFullHdPlan,
                turnRelay = turnRelay,
                cameraCan1080 = cameraCan1080,
            )
            AdaptiveVideoTier.MEDIUM -> AdaptiveVideoProfile(640, 480, 18, 800_000, 1.5)
            AdaptiveVideoTier.LOW -> AdaptiveVideoProfile(320, 240, 12, 200_000, 2.0)
        }
    }

    /** Pick the HIGH rung. */
    private fun highProfile(
        onWifi: Boolean,
        allowFullHdPlan: Boolean,
        turnRelay: Boolean,
        cameraCan1080: Boolean,
    ): AdaptiveVideoProfile {
        // 1080p only on Wi‑Fi (no TURN) when plan and camera allow it.
        if (allowFullHdPlan && onWifi && !turnRelay && cameraCan1080) {
            return AdaptiveVideoProfile(1920, 1080, 24, 3_000_000, 1.0)
        }
        // TURN relay: 720p only if the plan allows it, otherwise 480p.
        if (turnRelay && allowFullHdPlan) {
            return AdaptiveVideoProfile(1280, 720, 24, 1_800_000, 1.0)
        }
        // TURN is checked before Wi-Fi, so a relayed Wi-Fi call without the plan gets 480p, not
        // 720p.
        if (turnRelay) {
            return AdaptiveVideoProfile(640, 480, 24, 800_000, 1.0)
        }
        if (onWifi) {
            return AdaptiveVideoProfile(1280, 720, 24, 1_800_000, 1.0)
        }
        // Cellular / metered: cap at 720p.
        if (allowFullHdPlan) {
            return AdaptiveVideoProfile(1280, 720, 24, 1_800_000, 1.0)
        }
        // Otherwise: floor 480p.
        return AdaptiveVideoProfile(640, 480, 24, 800_000, 1.0)
    }

    /**
     * 3-layer simulcast; a single low layer under lessData.
     */
    fun simulcastLayers(
        profile: AdaptiveVideoProfile,
        lessData: Boolean,
    ): List<SimulcastLayer> {
        if (lessData) {
            return listOf(
                SimulcastLayer("l", 1.0, 250_000, 15),
            )
        }
        // The top layer is floored at 250 kbps so it never drops below the low layer, and the
        // middle layer is capped at it. For example, an 800 kbps profile gives h=800k, m=800k,
        // l=250k.
        val hBps = profile.maxBitrateBps.coerceAtLeast(250_000)
        return listOf(
            SimulcastLayer("h", 1.0, hBps, profile.fps),
            SimulcastLayer("m", 2.0, 800_000.coerceAtMost(hBps), 18),
            SimulcastLayer("l", 4.0, 250_000, 12),
        )
    }

    /** ICE relay only (local or remote TURN) — not STUN/TCP. */
    fun isTurnRelay(
        localType: String?,
        remoteType: String?,
    ): Boolean = localType.equals("relay", ignoreCase = true) ||
        remoteType.equals("relay", ignoreCase = true)

    fun isUnmeteredWifi(context: Context): Boolean {
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        // Only the transport type decides here: Ethernet counts as well as Wi-Fi.
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /** True when the SFU reports poor or lost quality. */
    fun fromSfuQuality(qualityLabel: String?): Boolean {
        // A null label becomes empty and yields false. Matching ignores case.
        val q = qualityLabel?.lowercase().orEmpty()
        return q == "poor" || q == "lost"
    }

    /** Poor-call hint from the tier rung. */
    fun isPoorHintTier(
        tier: AdaptiveVideoTier,
        lessData: Boolean,
    ): Boolean = when (tier) {
        AdaptiveVideoTier.HIGH -> false
        // MEDIUM is the lessData baseline, so it hints at a poor call only when lessData is off.
        AdaptiveVideoTier.MEDIUM -> !lessData
        AdaptiveVideoTier.LOW -> true
    }

    /**
     * Hysteresis tick — steps down one tier after a weak streak, up one after a good streak.
     */
    fun proposeTier(
        snap: CallQualitySnapshot,
        current: AdaptiveVideoTier,
        lessData: Boolean,
        weakStreak: Int,
        goodStreak: Int,
        ignoreLowBitrate: Boolean = false,
    ): AdaptiveVideoTier {
        val pressure = networkPressure(snap, forVideo = true, ignoreLowBitrate = ignoreLowBitrate)
        val target = when {
            pressure == NetworkPressure.SEVERE -> AdaptiveVideoTier.LOW
            pressure == NetworkPressure.MODERATE -> AdaptiveVideoTier.MEDIUM
            else -> baselineTier(lessData)
        }
        return when {
            // Ordinals run HIGH=0, MEDIUM=1, LOW=2, so a larger ordinal is lower quality. A move
            // is always one rung, even when the target is two away.
            target.ordinal > current.ordinal && weakStreak >= WEAK_STREAK_DOWN ->
                when (current) {
                    AdaptiveVideoTier.HIGH -> AdaptiveVideoTier.MEDIUM
                    AdaptiveVideoTier.MEDIUM -> AdaptiveVideoTier.LOW
                    AdaptiveVideoTier.LOW -> AdaptiveVideoTier.LOW
                }
            target.ordinal < current.ordinal && goodStreak >= GOOD_STREAK_UP ->
                when (current) {
                    AdaptiveVideoTier.LOW -> AdaptiveVideoTier.MEDIUM
                    AdaptiveVideoTier.MEDIUM ->
                        if (lessData) AdaptiveVideoTier.MEDIUM else AdaptiveVideoTier.HIGH
                    AdaptiveVideoTier.HIGH -> AdaptiveVideoTier.HIGH
                }
            else -> current
        }
    }

    /** NetworkPressure OK/Moderate/Severe — packet loss, RTT and low video bitrate. */
    enum class NetworkPressure { OK, MODERATE, SEVERE }

    fun networkPressure(
        snap: CallQualitySnapshot,
        forVideo: Boolean = true,
        ignoreLowBitrate: Boolean = false,
    ): NetworkPressure {
        val loss = snap.packetLossPct
        val rtt = snap.rttMs
        val kbps = snap.bitrateKbps
        val checkBitrate = forVideo && !ignoreLowBitrate && kbps != null
        // The ranges start at 1, so a zero bitrate reading adds no pressure. For example, 200 kbps
        // alone gives MODERATE, and 100 kbps gives SEVERE.
        val severeBitrate = checkBitrate && kbps!! in 1..149
        val moderateBitrate = checkBitrate && kbps!! in 1..349
        // SEVERE means loss ≥8% or RTT ≥450 ms. MODERATE means loss ≥4% or RTT ≥280 ms. The first
        // match wins.
        if ((loss != null && loss >= 8f) || (rtt != null && rtt >= 450L) || severeBitrate) {
            return NetworkPressure.SEVERE
        }
        if ((loss != null && loss >= 4f) || (rtt != null && rtt >= 280L) || moderateBitrate) {
            return NetworkPressure.MODERATE
        }
        return NetworkPressure.OK
    }
}

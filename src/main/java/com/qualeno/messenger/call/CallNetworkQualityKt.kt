@file:JvmName("CallNetworkQualityKt")

package com.qualeno.messenger.call

private const val QUALITY_HYSTERESIS_COUNT = 3

/**
 * Stabilise flapping ratings.
 * Audio only: POOR is shown after 3 consecutive POOR readings; until then GOOD with ICE connected, else FAIR.
 */
fun applyCallQualityBadge(
    raw: CallNetworkQualityBadge,
    forVideo: Boolean,
    iceConnected: Boolean,
    poorStreakIn: Int,
): Pair<CallNetworkQualityBadge, Int> {
    // Video shows the raw rating and resets the streak.
    if (forVideo) return raw to 0
    if (raw == CallNetworkQualityBadge.POOR) {
        // The caller must pass the returned streak back in. Example: three POOR readings in a row
        // show GOOD (or FAIR), then GOOD (or FAIR), then POOR.
        val streak = poorStreakIn + 1
        val out = if (streak >= QUALITY_HYSTERESIS_COUNT) {
            CallNetworkQualityBadge.POOR
        } else if (iceConnected) {
            CallNetworkQualityBadge.GOOD
        } else {
            CallNetworkQualityBadge.FAIR
        }
        return out to streak
    }
    val out = when {
        // Any non-POOR reading resets the streak. With ICE up, UNKNOWN is also shown as GOOD.
        iceConnected && raw != CallNetworkQualityBadge.FAIR -> CallNetworkQualityBadge.GOOD
        else -> raw
    }
    return out to 0
}

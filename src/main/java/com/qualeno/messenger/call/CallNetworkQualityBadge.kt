package com.qualeno.messenger.call

/** Compact in-call network quality (honest 3-color plus unknown). */
enum class CallNetworkQualityBadge {
    GOOD,
    FAIR,
    POOR,
    /**
     * UNKNOWN is shown instead of guessing a colour when no usable data exists.
     */
    UNKNOWN,
}

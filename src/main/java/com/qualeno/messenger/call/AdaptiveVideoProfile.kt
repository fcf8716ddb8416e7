/*
 * Holds one send setting: capture size, frame rate, bitrate cap, downscale factor.
 */
package com.qualeno.messenger.call

data class AdaptiveVideoProfile(
    val width: Int,
    val height: Int,
    val fps: Int,
    val maxBitrateBps: Int,
    val scaleResolutionDownBy: Double,
)

/*
 * One simulcast encoding layer: rid, scale, maximum bitrate in bps, and frame rate.
 */
package com.qualeno.messenger.call

data class SimulcastLayer(
    val rid: String,
    val scale: Double,
    val maxBitrateBps: Int,
    val fps: Int,
)

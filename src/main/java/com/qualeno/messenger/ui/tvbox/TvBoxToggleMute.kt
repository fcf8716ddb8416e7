/*
 * Flips the muted flag and applies it to the player, so the flag and the player's volume change
 * together.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class TvBoxToggleMute(
    private val player: ExoPlayer,
    private val muted: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        muted.value = !muted.value
        // Volume follows the new flag value: muting sets it to 0, and unmuting sets it to 1 rather
        // than to any earlier level.
        player.volume = if (muted.value) 0f else 1f
    }
}

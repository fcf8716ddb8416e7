/*
 * Steps now-playing back by passing the current value and -1 to neighborPlaying, mirroring the
 * next-channel callback.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState

internal class TvBoxPreviousChannel(
    private val now: MutableState<TvNowPlaying?>,
) : () -> Unit {
    override fun invoke() {
        now.value = neighborPlaying(now.value, -1)
    }
}

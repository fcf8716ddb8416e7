/*
 * When a channel is picked, replaces whatever is now playing with that channel, without changing
 * navigation.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState

internal class TvBoxHomeChannelPick(
    private val now: MutableState<TvNowPlaying?>,
) : (TvChannel) -> Unit {
    override fun invoke(it: TvChannel) {
        now.value = TvNowPlaying.Channel(it)
    }
}

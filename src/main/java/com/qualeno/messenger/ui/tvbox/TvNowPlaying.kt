/*
 * Current playback: a live channel, or an on-demand item with an optional local path.
 */
package com.qualeno.messenger.ui.tvbox

internal sealed class TvNowPlaying {
    data class Channel(val channel: TvChannel) : TvNowPlaying()

    data class Vod(val item: TvVodItem, val localPath: String?) : TvNowPlaying()
}

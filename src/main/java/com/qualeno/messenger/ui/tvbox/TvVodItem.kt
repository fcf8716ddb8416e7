/*
 * Holds one catalogue entry's text, media URL, kind, colour and optional poster; whether it can be
 * downloaded is worked out from the URL on every read.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.ui.graphics.Color

data class TvVodItem(
    val id: String,
    val title: String,
    val genres: List<String>,
    val description: String,
    val vodUrl: String,
    val kind: TvVodKind,
    val color: Color,
    val badge: String,
    val honesty: String,
    val posterUrl: String? = null,
) {
    /** HLS playlists (.m3u8) cannot be downloaded. */
    val canDownload: Boolean get() = !vodUrl.contains(".m3u8", ignoreCase = true)
}

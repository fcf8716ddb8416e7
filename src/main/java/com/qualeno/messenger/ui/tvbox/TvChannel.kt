package com.qualeno.messenger.ui.tvbox

import androidx.compose.ui.graphics.Color

/** One channel entry. */
data class TvChannel(
    val code: String,
    val name: String,
    val category: TvCategory,
    val color: Color,
    val canvas: TvCanvasKind,
    val liveUrl: String? = null,
    val vodUrl: String? = null,
    val badge: String,
    val honesty: String,
    /** Optional poster image; null when the channel has none. */
    val posterUrl: String? = null,
)

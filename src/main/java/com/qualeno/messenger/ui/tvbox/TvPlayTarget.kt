/*
 * Chooses what the TV player shows: a URL stream, the canvas, or offline content.
 */
package com.qualeno.messenger.ui.tvbox

sealed class TvPlayTarget {
    data class Stream(
        val url: String,
        val looping: Boolean,
        val failKey: String,
    ) : TvPlayTarget()

    data object Canvas : TvPlayTarget()

    data object Offline : TvPlayTarget()
}

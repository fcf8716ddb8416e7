/*
 * A play callback that passes the item, plus the local file path when a file is present.
 */
package com.qualeno.messenger.ui.tvbox

import java.io.File

internal class TvMovieDetailPlayAction(
    private val onPlay: (TvVodItem, String?) -> Unit,
    private val item: TvVodItem,
    private val local: File?,
) : () -> Unit {
    override fun invoke() {
        onPlay(item, local?.absolutePath)
    }
}

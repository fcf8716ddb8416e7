/*
 * Binds one download row to the play callback, giving a no-argument handler. Each call passes the
 * same captured row.
 */
package com.qualeno.messenger.ui.tvbox

import com.qualeno.messenger.data.TvDownloadRow

@Suppress("FunctionNaming")
internal class PlayDownloadAction(
    private val onPlayDownload: (TvDownloadRow) -> Unit,
    private val row: TvDownloadRow,
) : () -> Unit {
    override fun invoke() {
        onPlayDownload(row)
    }
}

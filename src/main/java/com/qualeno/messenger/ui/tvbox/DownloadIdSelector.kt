/*
 * Function object that returns a download row's id as an untyped value.
 */
package com.qualeno.messenger.ui.tvbox

import com.qualeno.messenger.data.TvDownloadRow

private object DownloadIdSelector : (TvDownloadRow) -> Any? {
    override fun invoke(row: TvDownloadRow): Any? = row.id
}

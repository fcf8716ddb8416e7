/*
 * A composable function object that shows the item's title, limited to a single line.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TvMovieDetailTitle(private val item: TvVodItem) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(item.title, maxLines = 1)
    }
}

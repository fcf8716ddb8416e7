/*
 * Draws the inside of a play button row: a play icon, an 8 dp gap and a label.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.io.File

internal class TvMovieDetailPlayButtonContent(private val local: File?) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Icon(Icons.Filled.PlayArrow, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        // A non-null local file switches the label to offline playback. Here the file is only
        // checked for null; whether it exists is not checked.
        Text(if (local != null) "Play offline" else "Play")
    }
}

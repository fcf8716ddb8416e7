/*
 * Builds the content of a download button's row: a white download icon, an 8 dp gap and a white
 * label chosen from the saved file, the item and the download flag.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.io.File

internal fun downloadButtonContent(
    local: File?,
    item: TvVodItem,
    downloading: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Download, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text(
        when {
            // The first match wins. A saved file shows "Downloaded" even for online-only items,
            // and "Online only" takes precedence over the downloading flag.
            local != null -> "Downloaded"
            !item.canDownload -> "Online only"
            downloading.value -> "Downloading…"
            else -> "Download"
        },
        color = Color.White,
    )
}

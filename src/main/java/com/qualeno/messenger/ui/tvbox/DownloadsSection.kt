/*
 * Draws the offline library heading as one composable lazy-list item. It emits a small top gap, a
 * bold white title and a second gap. When the download list is empty it adds a dimmed hint that
 * points to settings. The rows themselves are never drawn here, so a non-empty list yields only
 * the heading and gaps.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.TvDownloadRow

@Suppress("FunctionNaming")
internal class DownloadsSection(
    private val downloads: List<TvDownloadRow>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        Spacer(Modifier.height(4.dp))
        Text("Offline library", color = Color.White, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        // The hint uses half-alpha white on the small label style, so it reads as secondary to the
        // title.
        if (downloads.isEmpty()) {
            Text(
                "No downloads · Settings → enable offline",
                color = Color.White.copy(alpha = 0.5f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }

}

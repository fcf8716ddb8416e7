/*
 * Draws the body of the cloud storage usage card. If a load is running and no storage data has
 * arrived yet, it shows placeholder bars. Otherwise it shows rows for cloud usage, the free tier,
 * purchased add-on space and remaining space, with byte counts formatted by
 * MediaStorageManager.formatBytes. The numbers arrive precomputed through the constructor, while
 * the loading flag and local stats are read from MutableState so that changes recompose.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.MediaStorageManager
import com.qualeno.messenger.data.MediaStorageStats
import com.qualeno.messenger.data.api.CloudStorageDto

internal class QualeNoCloudScreenUsageContent(
  private val storage: CloudStorageDto?,
  private val quota: Long,
  private val used: Long,
  private val freeTier: Long,
  private val purchased: Long,
  private val remaining: Long,
  private val loadingState: MutableState<Boolean>,
  private val localStatsState: MutableState<MediaStorageStats?>,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Column(
      Modifier.padding(vertical = 6.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // Placeholders only show before the first data arrives. Once storage is non-null, a later
      // refresh keeps the previous numbers on screen even while loadingState is true.
      if (loadingState.value && storage == null) {
        // Four bars, one for each cloud row drawn in the else branch.
        repeat(4) {
          Box(
            Modifier
              .fillMaxWidth()
              .padding(horizontal = 16.dp, vertical = 8.dp)
              .height(14.dp)
              .clip(RoundedCornerShape(6.dp))
              .background(
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f),
              ),
          )
        }
      } else {
        // A quota of zero or less shows a dash. For example, quota 0 and used 500 renders "—"
        // rather than a byte count.
        CloudUsageLine(
          label = "On QualeNo cloud",
          value = if (quota > 0L) MediaStorageManager.formatBytes(used) else "—",
        )
        CloudUsageLine(
          label = "Free tier included",
          value = MediaStorageManager.formatBytes(freeTier),
        )
        // A purchased value of zero or less reads "None yet" instead of a formatted zero.
        CloudUsageLine(
          label = "Purchased add-on",
          value = if (purchased > 0L) MediaStorageManager.formatBytes(purchased) else "None yet",
        )
        // This row uses the same quota check as the first row, so both show a dash together.
        CloudUsageLine(
          label = "Remaining",
          value = if (quota > 0L) MediaStorageManager.formatBytes(remaining) else "—",
          emphasize = true,
        )
        // The library row is left out entirely while local stats are null.
        localStatsState.value?.let { stats ->
          CloudUsageLine(
            label = "On this phone (library)",
            value = MediaStorageManager.formatBytes(stats.mediaBytes),
          )
        }
      }
    }
  }
}

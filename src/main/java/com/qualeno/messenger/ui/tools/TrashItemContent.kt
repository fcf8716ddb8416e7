/*
 * Draws one lazy-list row for a trash entry, picked by index from the list given at construction.
 * The row reads only that entry. The many state holders are kept solely to pass them on to
 * ActivityHubRestoreTrashAction when Restore is tapped. Call invoke from composition with an index
 * that lies inside items.
 */
package com.qualeno.messenger.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.ActivityHubPlanDto
import com.qualeno.messenger.data.api.ActivityHubStatusResponse
import com.qualeno.messenger.data.api.ActivityHubTimelineItemDto
import com.qualeno.messenger.data.api.ActivityHubTrashItemDto
import com.qualeno.messenger.data.api.MessengerApi

import kotlinx.coroutines.CoroutineScope

// Card for one trash entry: title, purge date and a restore button.
class TrashItemContent(
  private val items: List<ActivityHubTrashItemDto>,
  private val scope: CoroutineScope,
  private val api: MessengerApi,
  private val info: MutableState<String?>,
  private val error: MutableState<String?>,
  private val loading: MutableState<Boolean>,
  private val context: Context,
  private val status: MutableState<ActivityHubStatusResponse?>,
  private val plans: MutableState<List<ActivityHubPlanDto>>,
  private val tab: MutableState<String>,
  private val timeline: MutableState<List<ActivityHubTimelineItemDto>>,
  private val trash: MutableState<List<ActivityHubTrashItemDto>>,
  private val exportInfo: MutableState<String?>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
      // The index must be below items.size, or get throws IndexOutOfBoundsException, so the lazy
      // list's item count must match this list.
      val tr: ActivityHubTrashItemDto = items.get(index)
      Card(modifier = Modifier.fillMaxWidth()) {
        Row(
          modifier = Modifier.padding(10.dp).fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
        ) {
          // A weight of 1f lets the text column take the width the button leaves, so the button
          // stays at the row's end.
          Column(modifier = Modifier.weight(1f)) {
            // Falls back from title to itemType, then to an empty string, so a null title with
            // itemType "note" shows "note".
            Text(tr.title ?: tr.itemType ?: "", fontWeight = FontWeight.Medium)
            Text("purge ${tr.purgeAt}", style = MaterialTheme.typography.labelSmall)
          }
          // Each tap builds a fresh action with the current state holders and runs it at once, and
          // that action decides what restoring does.
          TextButton(onClick = {
            ActivityHubRestoreTrashAction(tr, scope, api, info, error, loading, context, status, plans, tab, timeline, trash, exportInfo)()
          }) {
            Text("Restore")
          }
        }
      }
    }
}

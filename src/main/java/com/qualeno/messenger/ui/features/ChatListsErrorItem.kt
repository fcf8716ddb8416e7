/*
 * Renders an error entry inside a lazy list: the error text in the theme's error color, then
 * Dismiss and Retry buttons while no load is running, then a count of any lists already held.
 * Dismiss writes null into the shared error state. Retry builds a retry action over the same
 * loading, error, list and retry-pending states that this item reads. Any change a retry makes to
 * those states therefore shows up here on the next recomposition.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListDto

import kotlinx.coroutines.CoroutineScope

internal class ChatListsErrorItem(
	private val err: String,
	private val loading: MutableState<Boolean>,
	private val error: MutableState<String?>,
	private val scope: CoroutineScope,
	private val features: FeaturesRepository,
	private val lists: MutableState<List<ChatListDto>>,
	private val loadRetryPending: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
      Text(err, color = MaterialTheme.colorScheme.error)
      // The buttons are left out while loading is true, so Retry cannot be pressed again while a
      // load is still running.
      if (!loading.value) Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
        // remember keeps one clear action across recompositions, which works because the error
        // state it captures is fixed for this item.
        TextButton(onClick = remember { ChatListsClearErrorAction(error) }) {
          Text("Dismiss")
        }
        // Unlike Dismiss, this action is built anew on every recomposition, and each time it gets
        // the same shared states.
        TextButton(onClick = ChatListsRetryAction(
              scope = scope,
              loading = loading,
              features = features,
              lists = lists,
              error = error,
              loadRetryPending = loadRetryPending,
            )) {
          Text("Retry")
        }
      }

      // This shows only when lists already holds earlier results next to the error; for example,
      // three lists give "Showing 3 previously loaded".
      if (lists.value.isNotEmpty()) {
        Text("Showing ${lists.value.size} previously loaded", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
      }
    }
  }
}

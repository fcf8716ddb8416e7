/*
 * Renders the top app bar's single button, which runs the same shared-state retry action as the
 * error entry's Retry button. The button depends on two flags, loading and deleteBusy, so that a
 * refresh never starts on top of a load or a delete already in progress.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListDto

import kotlinx.coroutines.CoroutineScope

internal class ChatListsTopBarActions(
	private val scope: CoroutineScope,
	private val loading: MutableState<Boolean>,
	private val features: FeaturesRepository,
	private val lists: MutableState<List<ChatListDto>>,
	private val error: MutableState<String?>,
	private val loadRetryPending: MutableState<Boolean>,
	private val deleteBusy: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(topAppBar: RowScope) {
    // The button is disabled when either loading or deleteBusy is true, and enabled only when both
    // are false.
    TextButton(onClick = ChatListsRetryAction(
          scope = scope,
          loading = loading,
          features = features,
          lists = lists,
          error = error,
          loadRetryPending = loadRetryPending,
        ), enabled = !loading.value && !deleteBusy.value) {
      // The label is "Retry" only while loading, and since the button is disabled during loading,
      // that label only ever appears on a disabled button.
      Text(if (loading.value) "Retry" else "Refresh")
    }
  }
}

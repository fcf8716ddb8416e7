/*
 * Makes the same refreshStorage call as RefreshStorageAction, with the same arguments and true as
 * the last one, so the two callbacks behave alike. Invoke only forwards the captured scope,
 * context and five MutableStates.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageStats
import kotlinx.coroutines.CoroutineScope

internal class RetryRefreshStorageAction(
  private val scope: CoroutineScope,
  private val storageLoading: MutableState<Boolean>,
  private val storageError: MutableState<Boolean>,
  private val honestyDismissed: MutableState<Boolean>,
  private val retryingScan: MutableState<Boolean>,
  private val context: Context,
  private val storageStats: MutableState<MediaStorageStats>,
) : (() -> Unit) {
  override fun invoke() {
    refreshStorage(
      scope,
      storageLoading,
      storageError,
      honestyDismissed,
      retryingScan,
      context,
      storageStats,
      true,
    )
  }
}

/*
 * Frees media space on demand: invoke launches a coroutine in the given scope that runs
 * freeMediaBytes on the IO dispatcher, rescans storage into the shared state, then flashes a
 * snackbar with the byte count freeMediaBytes returned. The steps run in order inside one
 * coroutine, so the rescan starts only after the freeing call returns.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageManager
import com.qualeno.messenger.data.MediaStorageStats
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FreeSpaceAction(
  private val scope: CoroutineScope,
  private val context: Context,
  private val storageLoading: MutableState<Boolean>,
  private val storageError: MutableState<Boolean>,
  private val honestyDismissed: MutableState<Boolean>,
  private val retryingScan: MutableState<Boolean>,
  private val storageStats: MutableState<MediaStorageStats>,
  private val snackbar: SnackbarHostState,
  private val saving: MutableState<Boolean>,
) : (() -> Unit) {
  override fun invoke() {
    scope.launch {
      val freed = withContext(Dispatchers.IO) { freeMediaBytes(context) }
      // Passes false as the last argument, unlike the two refresh actions, which pass true.
      refreshStorage(
        scope,
        storageLoading,
        storageError,
        honestyDismissed,
        retryingScan,
        context,
        storageStats,
        false,
      )
      flashSaved(scope, snackbar, saving, "Freed ${MediaStorageManager.formatBytes(freed)}")
    }
  }
}

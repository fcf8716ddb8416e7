/*
 * Bundles the scope, the local stats holder and the context into a no-argument action that calls
 * refreshLocalLibrary with them. A caller can then trigger that call without knowing its
 * parameters.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageStats
import kotlinx.coroutines.CoroutineScope

internal class QualeNoCloudScreenRefreshLocalLibraryAction(
  private val scope: CoroutineScope,
  private val localStatsState: MutableState<MediaStorageStats?>,
  private val context: Context,
) : () -> Unit {
  override fun invoke() {
    refreshLocalLibrary(scope, localStatsState, context)
  }
}

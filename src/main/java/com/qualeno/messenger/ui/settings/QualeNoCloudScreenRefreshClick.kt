/*
 * Captures the API client, scope, context and every screen state holder that refresh takes, and
 * bundles them into a plain () -> Unit that can be handed straight to a button's onClick.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageStats
import com.qualeno.messenger.data.api.CloudStorageDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

/**
 * Handler for the Refresh button. It matches QualeNoCloudScreenRefreshSilently in every
 * argument except clearError, which is true here.
 */
internal class QualeNoCloudScreenRefreshClick(
  private val api: MessengerApi,
  private val scope: CoroutineScope,
  private val loadingState: MutableState<Boolean>,
  private val errorLineState: MutableState<String?>,
  private val storageState: MutableState<CloudStorageDto?>,
  private val driveStatusState: MutableState<String>,
  private val serverMessageState: MutableState<String?>,
  private val localStatsState: MutableState<MediaStorageStats?>,
  private val context: Context,
) : () -> Unit {
  /**
   * Each call passes refresh the same MutableState objects the screen holds, so any value refresh
   * sets on them is what the screen's composables read next.
   */
  override fun invoke() {
    // Named arguments keep this call correct even if refresh's parameter order changes.
    refresh(
      api = api,
      scope = scope,
      loadingState = loadingState,
      errorLineState = errorLineState,
      storageState = storageState,
      driveStatusState = driveStatusState,
      serverMessageState = serverMessageState,
      localStatsState = localStatsState,
      context = context,
      clearError = true,
    )
  }
}

/*
 * Supplies the top app bar's action row, which holds a single Refresh text button. Each
 * composition builds a new QualeNoCloudScreenRefreshClick from the captured client, scope, context
 * and state holders and sets it as onClick. The button is disabled while a load runs or while
 * buyingSkuState holds a value.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaStorageStats
import com.qualeno.messenger.data.api.CloudStorageDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

internal class QualeNoCloudScreenTopAppBarActions(
  private val api: MessengerApi,
  private val scope: CoroutineScope,
  private val loadingState: MutableState<Boolean>,
  private val errorLineState: MutableState<String?>,
  private val storageState: MutableState<CloudStorageDto?>,
  private val driveStatusState: MutableState<String>,
  private val serverMessageState: MutableState<String?>,
  private val localStatsState: MutableState<MediaStorageStats?>,
  private val context: Context,
  private val buyingSkuState: MutableState<String?>,
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(rowScope: RowScope) {
    // Reading both state values here subscribes this composable to them, so the button re-enables
    // once loading ends and the SKU holder is null again. For example, loading false with
    // buyingSkuState "x" still leaves it disabled.
    TextButton(
      onClick =
        QualeNoCloudScreenRefreshClick(
          api = api,
          scope = scope,
          loadingState = loadingState,
          errorLineState = errorLineState,
          storageState = storageState,
          driveStatusState = driveStatusState,
          serverMessageState = serverMessageState,
          localStatsState = localStatsState,
          context = context,
        ),
      enabled = !loadingState.value && buyingSkuState.value == null,
    ) {
      Text("Refresh")
    }
  }
}

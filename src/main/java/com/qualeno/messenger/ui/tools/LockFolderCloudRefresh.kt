/*
 * Wraps the shared refresh routine as a no-argument callback. It captures the API client, the
 * coroutine scope and the state holders that refresh needs, so that a caller can pass refresh
 * around as a plain action.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.LockFolderCloudDto
import com.qualeno.messenger.data.api.LockFolderCloudFileDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope

class LockFolderCloudRefresh(private val api: MessengerApi, private val scope: CoroutineScope,
    private val error: MutableState<String?>, private val busy: MutableState<Boolean>,
    private val cloud: MutableState<LockFolderCloudDto?>,
    private val files: MutableState<List<LockFolderCloudFileDto>>, private val coupon:
    MutableState<String>, private val applyCoupon: MutableState<Boolean>) : () -> kotlin.Unit {

  /**
   * The API is non-null here, unlike in the purchase, so every call reaches refresh.
   */
  override fun invoke() {
    refresh(api, scope, error, busy, cloud, files, coupon, applyCoupon)
  }
}

/*
 * Buys cloud storage for the chosen package or sku and quantity, sending an optional trimmed
 * coupon. The request runs on the IO dispatcher inside the given scope. On success the returned
 * cloud state is stored and refresh is started; on failure an error is shown. The busy flag is set
 * for the whole attempt.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.LockFolderCloudBuyBody
import com.qualeno.messenger.data.api.LockFolderCloudDto
import com.qualeno.messenger.data.api.LockFolderCloudFileDto
import com.qualeno.messenger.data.api.LockFolderCloudPackageDto
import com.qualeno.messenger.data.api.MessengerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LockFolderCloudPurchase(private val api: MessengerApi?,
    private val pack: LockFolderCloudPackageDto?, private val scope: CoroutineScope,
    private val selectedSku: MutableState<String>,
    private val applyCoupon: MutableState<Boolean>, private val coupon: MutableState<String>,
    private val busy: MutableState<Boolean>, private val error: MutableState<String?>,
    private val message: MutableState<String?>, private val buyQty: MutableState<Int>,
    private val cloud: MutableState<LockFolderCloudDto?>,
    private val files: MutableState<List<LockFolderCloudFileDto>>) : () -> kotlin.Unit {

  override fun invoke() {
    // Without an API client a tap does nothing, and no busy flag, error or message is touched.
    val messengerApi = api ?: return
    // The package's sku takes precedence over the selected sku.
    val sku = pack?.sku ?: selectedSkuOf(selectedSku)
    // The coupon is sent trimmed only when enabled and non-blank, otherwise as null.
    val code =
        if (applyCouponOf(applyCoupon) && couponOf(coupon).isNotBlank()) couponOf(coupon).trim()
            else null
    scope.launch {
      setBusy(busy, true)
      // Earlier error and message are reset to empty strings, not null, before the request starts.
      setError(error, "")
      setMessage(message, "")
      runCatching {
            withContext(Dispatchers.IO) {
              messengerApi.buyLockFolderCloud(
                  LockFolderCloudBuyBody(sku = sku, quantity = buyQtyOf(buyQty), coupon = code))
            }
          }
          .onSuccess { r ->
            setMessage(message, r.message ?: "Purchased")
            setCloud(cloud, r.cloud)
            // The returned cloud is stored first, then refresh gets the same scope and state
            // holders.
            refresh(messengerApi, scope, error, busy, cloud, files, coupon, applyCoupon)
          }
          .onFailure { setError(error, cloudError(it)) }
      // Reached after success and failure alike, because runCatching keeps a failed request from
      // throwing past this point.
      setBusy(busy, false)
    }
  }
}

/*
 * Builds the text of a buy button inside a Row. It shows the total gigabytes being bought and,
 * only when a usable coupon is applied, the discounted price.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.LockFolderCloudDto
import com.qualeno.messenger.data.api.LockFolderCloudPackageDto

class LockFolderCloudBuyLabel(private val pack: LockFolderCloudPackageDto?, private val
    selectedSku: MutableState<String>, private val buyQty: MutableState<Int>, private val
    cloud: MutableState<LockFolderCloudDto?>, private val applyCoupon: MutableState<Boolean>,
    private val coupon: MutableState<String>) {

  @Composable
  operator fun invoke(scope: RowScope) {
    // The package size wins; without a package, the "gb_15" sku counts as 15 GB per unit and any
    // other sku as 1.
    val gbPer = pack?.gb ?: if (selectedSkuOf(selectedSku) == "gb_15") 15 else 1
    // With no package the unit price is 0.0, so any discounted price shown is 0.00.
    val unit = pack?.price ?: 0.0
    val sub = unit * buyQtyOf(buyQty)
    // Falls back to a 50% discount when the server sends no coupon percent.
    val disc = cloudOf(cloud)?.coupon?.percent ?: 50
    when {
      // The price appears only if the coupon toggle is on, the server marks the coupon eligible
      // and the code is non-blank; e.g. unit 2.0, quantity 3 and 50% gives 6.0 × 50 / 100 =
      // "3.00".
      applyCouponOf(applyCoupon) && (cloudOf(cloud)?.coupon?.eligible == true) &&
          couponOf(coupon).isNotBlank() ->
          Text(
              "Buy ${buyQtyOf(buyQty) * gbPer} GB · " +
                  String.format("%.2f", sub * (100 - disc) / 100.0))
      else -> Text("Buy ${buyQtyOf(buyQty) * gbPer} GB")
    }
  }
}

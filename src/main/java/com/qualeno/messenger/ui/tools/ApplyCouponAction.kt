/*
 * On invoke, writes the promo code into the coupon state, then turns the apply flag on.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.LockFolderCloudCouponDto

internal class ApplyCouponAction(
    private val promo: LockFolderCloudCouponDto,
    private val couponState: MutableState<String>,
    private val applyCouponState: MutableState<Boolean>,
) {
    operator fun invoke() {
        // A null code falls back to CLOUD50, the same text ApplyCouponLabel shows.
        setCoupon(couponState, promo.code ?: "CLOUD50")
        setApplyCoupon(applyCouponState, true)
    }
}

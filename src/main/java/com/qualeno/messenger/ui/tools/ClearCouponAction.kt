/*
 * On invoke, turns the apply flag off and then empties the coupon text, undoing ApplyCouponAction.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class ClearCouponAction(
    private val applyCouponState: MutableState<Boolean>,
    private val couponState: MutableState<String>,
) {
    operator fun invoke() {
        setApplyCoupon(applyCouponState, false)
        setCoupon(couponState, "")
    }
}

/*
 * Stores each typed coupon input uppercased and truncated to its first 32 characters.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class CouponInputChange(private val couponState: MutableState<String>) {
    operator fun invoke(input: String) {
        setCoupon(couponState, input.uppercase().take(32))
    }
}

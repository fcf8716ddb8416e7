/*
 * Composes a price summary line for the package and quantity, showing a discounted total only when
 * the coupon applies.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.LockFolderCloudCouponDto
import com.qualeno.messenger.data.api.LockFolderCloudPackageDto

internal class CouponSummaryText(
    private val pack: LockFolderCloudPackageDto?,
    private val promo: LockFolderCloudCouponDto,
    private val buyQtyState: MutableState<Int>,
    private val applyCouponState: MutableState<Boolean>,
    private val couponState: MutableState<String>,
) {
    @Composable
    fun Content() {
        // A null package yields a base of 0.0; e.g. price 20.0 times quantity 3 gives 60.0.
        val base = (pack?.price ?: 0.0) * buyQty(buyQtyState)
        // All three must hold: apply flag on, promo eligible (null counts as not eligible), and
        // non-blank coupon text.
        val can = applyCoupon(applyCouponState) && promo.eligible == true && coupon(couponState).isNotBlank()
        Text(
            if (can) {
                // Discount percent is clamped to 1..90
                val pct = (promo.percent ?: 50).coerceIn(1, 90)
                // E.g. base 60.0 at 50 percent gives 30.0; a percent of 95 is capped to 90, giving
                // 6.0.
                val eff = base * (100 - pct) / 100.0
                "With ${coupon(couponState)}: ${"%.2f".format(eff)} ${pack?.currency ?: "AED"} (was ${"%.2f".format(base)})"
            } else {
                if (promo.eligible == true) "Tap Apply on buy for 50% off first 2 months" else "Coupon window ended"
            },
        )
    }
}

/*
 * Shows "Use" followed by the promo code as a label within a row.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.LockFolderCloudCouponDto

internal class ApplyCouponLabel(private val promo: LockFolderCloudCouponDto) {
    @Composable
    fun RowScope.Content() {
        // A null code shows CLOUD50, matching ApplyCouponAction's fallback.
        Text("Use ${promo.code ?: "CLOUD50"}")
    }
}

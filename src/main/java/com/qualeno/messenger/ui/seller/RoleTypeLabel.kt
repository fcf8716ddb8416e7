/*
 * Shows the seller type as text in a row slot, reading the shared role state so the label redraws
 * when role changes.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RoleTypeLabel(
    private val role: MutableState<String>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Any role other than shop_company shows Freelancer.
        Text(
        if (role.value == "shop_company") "Type: Shop / Company" else "Type: Freelancer",
    )
    }
}

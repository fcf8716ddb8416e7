/*
 * Flips role between shop_company and freelancer, and any other value becomes shop_company.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class ToggleRoleAction(
    private val role: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        role.value = if (role.value == "shop_company") "freelancer" else "shop_company"
    }
}

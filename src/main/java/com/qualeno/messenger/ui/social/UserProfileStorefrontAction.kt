/*
 * Click action that closes the profile sheet, then opens the storefront for shopUuid under a
 * display name taken from the current profile.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.RoomUserProfileDto

internal class UserProfileStorefrontAction(
    private val onDismiss: () -> Unit,
    private val onOpenStorefront: (String, String) -> Unit,
    private val shopUuid: String,
    private val profile: MutableState<RoomUserProfileDto?>,
) : () -> Unit {
    override fun invoke() {
        // With businessName " " and name "Ann" the title is "Ann". With a null profile it is
        // "Shop".
        val dto = profile.value
        // Prefer a non-blank business name, then the profile name
        val name = dto?.businessName?.takeIf { it.isNotBlank() }
            ?: dto?.name
            ?: "Shop"
        onDismiss()
        onOpenStorefront(shopUuid, name)
    }
}

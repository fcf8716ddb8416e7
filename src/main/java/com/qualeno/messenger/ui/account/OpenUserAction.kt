/*
 * Opens a user's profile from a lookup result, forwarding its id and a display title.
 */
package com.qualeno.messenger.ui.account

import com.qualeno.messenger.data.api.UsernameProfileDto

private class OpenUserAction(
    private val profile: UsernameProfileDto,
    private val onOpenUser: (userId: Long, title: String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Without an id there is nothing to open, so the click is ignored.
        val id = profile.id ?: return
        // First non-null wins: cardTitle, then usernameDisplay, then name, else "Profile".
        val title = profile.cardTitle ?: profile.usernameDisplay ?: profile.name ?: "Profile"
        onOpenUser(id, title)
    }
}

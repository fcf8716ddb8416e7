/*
 * Opens contact with a provider. It messages the owner when a message handler exists, and
 * otherwise opens the storefront using the provider's uuid and name.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.BusinessDto

internal class ServicesHubOpenStaffAction(
    private val p: BusinessDto,
    private val onMessageStaff: ((Long, String) -> Unit)?,
    private val onOpenStorefront: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A null owner id means nothing opens, including the storefront.
        p.ownerUserId?.let { owner ->
            if (onMessageStaff != null) onMessageStaff(owner, p.displayName.orEmpty())
            else onOpenStorefront(p.uuid.orEmpty(), p.displayName.orEmpty())
        }
    }
}

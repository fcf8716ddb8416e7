/*
 * Starts a video call with a provider's owner, falls back to messaging them when no call handler
 * is supplied, and does nothing when neither handler exists.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.BusinessDto

internal class ServicesHubVideoCallAction(
    private val p: BusinessDto,
    private val onStartCallStaff: ((Long, String, String) -> Unit)?,
    private val onMessageStaff: ((Long, String) -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        // Both handlers need the owner's id, so a null owner id means nothing happens.
        p.ownerUserId?.let { owner ->
            when {
                onStartCallStaff != null -> onStartCallStaff(owner, p.displayName.orEmpty(), "video")
                onMessageStaff != null -> onMessageStaff(owner, p.displayName.orEmpty())
                else -> Unit
            }
        }
    }
}

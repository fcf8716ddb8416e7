/*
 * Callback that clears the pending hub deep link by writing null through writePendingHubDeepLink.
 */
package com.qualeno.messenger

internal class ClearHubDeepLinkAction(
    private val pendingHubDeepLink: androidx.compose.runtime.MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() { writePendingHubDeepLink(pendingHubDeepLink, null) }
}

/*
 * Adapts AppContainer.notifyCatalogPublished into a plain () -> Unit callback that forwards each
 * call unchanged.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.AppContainer

internal class NotifyCatalogPublished(
    private val container: AppContainer,
) : () -> Unit {
    override fun invoke() {
        container.notifyCatalogPublished()
    }
}

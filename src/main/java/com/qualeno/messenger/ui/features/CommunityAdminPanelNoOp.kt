/*
 * A shared zero-argument callback that does nothing when invoked.
 */
package com.qualeno.messenger.ui.features

internal object CommunityAdminPanelNoOp : () -> Unit {
    override fun invoke() { /* no-op */ }
}

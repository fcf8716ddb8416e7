/*
 * Shared zero-argument callback that does nothing, for slots that require a handler.
 */
package com.qualeno.messenger.ui.channels

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}

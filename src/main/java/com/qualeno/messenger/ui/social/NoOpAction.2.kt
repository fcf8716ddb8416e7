package com.qualeno.messenger.ui.social

/**
 * Shared empty click handler for controls with nothing to do.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}

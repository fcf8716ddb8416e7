package com.qualeno.messenger.ui.settings

/**
 * Stateless data object whose invoke does nothing, usable as a placeholder callback.
 */
data object NoOpLambda3 : () -> Unit {

    override fun invoke() { /* no-op */ }
}

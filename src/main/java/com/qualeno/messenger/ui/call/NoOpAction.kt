/*
 * Shared stateless callback that does nothing, for slots that require a () -> Unit.
 */
package com.qualeno.messenger.ui.call

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}

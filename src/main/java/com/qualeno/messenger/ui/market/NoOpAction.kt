/*
 * A shared click handler that does nothing when invoked.
 */
package com.qualeno.messenger.ui.market

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}

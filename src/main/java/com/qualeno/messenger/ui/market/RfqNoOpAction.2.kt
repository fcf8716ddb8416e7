package com.qualeno.messenger.ui.market

/**
 * Shared do-nothing callback; one object serves every caller.
 */
internal object RfqNoOpAction : () -> Unit {
    override fun invoke() = Unit
}

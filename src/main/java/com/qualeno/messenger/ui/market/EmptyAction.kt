package com.qualeno.messenger.ui.market

/**
 * Does nothing when invoked; one shared no-op instance.
 */
internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}

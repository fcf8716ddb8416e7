package com.qualeno.messenger.ui.channels

/**
 * One stateless instance that accepts a string and discards it.
 */
private object NoOpLambda : (String) -> Unit {
    // Ignores the value it is given.
    override fun invoke(value: String) {
    }
}

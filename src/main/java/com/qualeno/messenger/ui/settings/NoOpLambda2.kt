/*
 * A singleton () -> Unit that does nothing, for use as an empty callback.
 */
package com.qualeno.messenger.ui.settings

data object NoOpLambda2 : () -> Unit {

    override fun invoke() { /* no-op */ }
}

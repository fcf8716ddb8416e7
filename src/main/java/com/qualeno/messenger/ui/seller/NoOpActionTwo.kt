/*
 * Another singleton no-argument callback; invoking it changes no state and returns immediately.
 */
package com.qualeno.messenger.ui.seller

object NoOpActionTwo : () -> Unit {

    override fun invoke() {}
}

/*
 * Zero-argument action whose invocation has no effect at all.
 */
package com.qualeno.messenger.ui.services

private object NoOpActionThree : () -> Unit {
    override fun invoke() {
    }
}

/*
 * An action taking no arguments that does nothing when invoked.
 */
package com.qualeno.messenger.ui.services

private object NoOpActionOne : () -> Unit {
    override fun invoke() {
    }
}

/*
 * Action with no parameters; calling it changes nothing and returns Unit.
 */
package com.qualeno.messenger.ui.services

private object NoOpActionTwo : () -> Unit {
    override fun invoke() {
    }
}

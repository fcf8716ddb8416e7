/*
 * Callback taking an Int that ignores the value and does nothing.
 */
package com.qualeno.messenger.ui.services

private object NoOpIntCallback : (Int) -> Unit {
    override fun invoke(value: Int) {
    }
}

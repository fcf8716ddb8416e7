/*
 * Holds a private action object whose invoke does nothing.
 */
package com.qualeno.messenger.ui.home

private object HomeShellNoOpAction8: () -> Unit {
    override fun invoke() {
    }
}

/*
 * Holds a private action object whose invoke does nothing.
 */
package com.qualeno.messenger.ui.home

private object HomeShellNoOpAction7: () -> Unit {
    override fun invoke() {
    }
}

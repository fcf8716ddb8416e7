/*
 * Holds a private action object whose invoke does nothing.
 */
package com.qualeno.messenger.ui.home

private object HomeShellNoOpAction9: () -> Unit {
    override fun invoke() {
    }
}

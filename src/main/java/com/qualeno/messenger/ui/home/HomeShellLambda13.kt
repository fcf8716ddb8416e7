/*
 * Singleton no-op callback: invoking it with no arguments does nothing.
 */
package com.qualeno.messenger.ui.home

internal object HomeShellLambda13 : () -> Unit {
    override fun invoke() {
    }
}

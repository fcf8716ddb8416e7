/*
 * Singleton no-op callback taking one String, which it ignores entirely.
 */
package com.qualeno.messenger.ui.home

internal object HomeShellLambda22 : (String) -> Unit {
    override fun invoke(it: String) {
    }
}

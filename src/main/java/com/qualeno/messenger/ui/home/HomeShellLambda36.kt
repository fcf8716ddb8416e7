/*
 * Singleton no-op callback taking two Strings, both of them ignored.
 */
package com.qualeno.messenger.ui.home

internal object HomeShellLambda36 : (String, String) -> Unit {
    override fun invoke(first: String, second: String) {
    }
}

/*
 * Singleton no-op callback taking three Strings, all of them ignored.
 */
package com.qualeno.messenger.ui.home

internal object HomeShellLambda34 : (String, String, String) -> Unit {
    override fun invoke(first: String, second: String, third: String) {
    }
}

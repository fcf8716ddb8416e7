/*
 * Singleton no-op callback taking three Strings and a Long, all ignored.
 */
package com.qualeno.messenger.ui.home

internal object HomeShellLambda33 : (String, String, String, Long) -> Unit {
    override fun invoke(first: String, second: String, third: String, fourth: Long) {
    }
}

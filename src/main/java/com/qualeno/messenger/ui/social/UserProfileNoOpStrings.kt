/*
 * A shared two-string callback that ignores both arguments and does nothing.
 */
package com.qualeno.messenger.ui.social

object UserProfileNoOpStrings : (String, String) -> Unit {
    override fun invoke(first: String, second: String) = Unit
}

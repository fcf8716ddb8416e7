/*
 * A shared click handler that does nothing, for disabled buttons.
 */
package com.qualeno.messenger.ui.social

internal object FriendsScreenNoOpAction : () -> Unit {
    override fun invoke() = Unit
}

/*
 * A click handler that does nothing when invoked.
 */
package com.qualeno.messenger.ui.social

private object FriendsScreenEmptyAction : Function0<Unit> {
    override fun invoke() {}
}

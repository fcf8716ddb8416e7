/*
 * A no-op click handler that returns Unit and changes no state.
 */
package com.qualeno.messenger.ui.social

internal object FriendsScreenEmptyLambda : () -> Unit {
    override fun invoke() = Unit
}

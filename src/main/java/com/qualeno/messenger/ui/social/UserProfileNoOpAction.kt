/*
 * A shared, stateless no-argument callback that does nothing when invoked.
 */
package com.qualeno.messenger.ui.social

object UserProfileNoOpAction : () -> Unit {
    override fun invoke() = Unit
}

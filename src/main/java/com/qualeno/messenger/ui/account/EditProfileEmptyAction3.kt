/*
 * Does nothing when invoked and fits any slot expecting a no-argument callback.
 */
package com.qualeno.messenger.ui.account

private class EditProfileEmptyAction3 : () -> Unit {
    override fun invoke() = Unit
}

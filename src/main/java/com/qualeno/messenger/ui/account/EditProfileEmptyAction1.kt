/*
 * No-op callback that does nothing when invoked and just returns Unit.
 */
package com.qualeno.messenger.ui.account

private class EditProfileEmptyAction1 : () -> Unit {
    override fun invoke() = Unit
}

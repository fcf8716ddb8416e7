/*
 * Callback that ignores every call, so invoking it has no effect.
 */
package com.qualeno.messenger.ui.account

private class EditProfileEmptyAction2 : () -> Unit {
    override fun invoke() = Unit
}

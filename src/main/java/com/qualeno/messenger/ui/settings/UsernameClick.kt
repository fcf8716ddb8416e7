/*
 * Calls onUsername when invoked if it is present; otherwise the click has no effect.
 */
package com.qualeno.messenger.ui.settings

internal class UsernameClick(
    private val onUsername: (() -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        onUsername?.invoke()
    }
}

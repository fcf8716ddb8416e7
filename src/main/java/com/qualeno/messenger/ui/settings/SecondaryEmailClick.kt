/*
 * Invokes onSecondaryEmail on click; a null callback makes the click do nothing.
 */
package com.qualeno.messenger.ui.settings

internal class SecondaryEmailClick(
    private val onSecondaryEmail: (() -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        onSecondaryEmail?.invoke()
    }
}

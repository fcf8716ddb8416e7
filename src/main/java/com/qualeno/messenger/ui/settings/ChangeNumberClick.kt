/*
 * Forwards a click to onChangeNumber; if that callback is null, invoking does nothing.
 */
package com.qualeno.messenger.ui.settings

internal class ChangeNumberClick(
    private val onChangeNumber: (() -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        onChangeNumber?.invoke()
    }
}

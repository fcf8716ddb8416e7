/*
 * Runs onEditAbout when invoked, and does nothing if no callback was given.
 */
package com.qualeno.messenger.ui.settings

internal class EditAboutClick(
    private val onEditAbout: (() -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        onEditAbout?.invoke()
    }
}

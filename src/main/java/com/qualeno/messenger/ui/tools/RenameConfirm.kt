/*
 * Passes the rename field's text to onSave as it is when confirming, not as it was at
 * construction.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class RenameConfirm(
    private val onSave: (String) -> Unit,
    private val nameState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() { onSave(nameState.value) }
}

/*
 * A no-argument callback that sets the held deleteConfirmOpen state to true through
 * setDeleteConfirmOpen on each call.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class OpenDeleteConfirm(
    private val deleteConfirmOpen: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() = setDeleteConfirmOpen(deleteConfirmOpen, true)
}

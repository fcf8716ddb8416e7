/*
 * Dismisses the delete confirmation by clearing the shared open flag; repeated calls leave it
 * false.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CloseDeleteConfirm(
    private val deleteConfirmOpen: MutableState<Boolean>,
) {
    operator fun invoke() {
        deleteConfirmOpen.value = false
    }
}

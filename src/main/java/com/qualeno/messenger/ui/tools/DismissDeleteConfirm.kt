/*
 * Dismiss callback that closes the delete confirmation by setting confirmDelete false.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirm(
    private val confirmDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
    }
}

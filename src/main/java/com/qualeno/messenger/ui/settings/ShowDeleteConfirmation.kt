/*
 * Sets confirmDelete to true when invoked; repeated calls leave it true, and nothing here clears
 * it.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirmation(
    private val confirmDelete: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        confirmDelete.value = true
    }
}

/*
 * Flips the profile-editor flag on each call by reading its current value and writing the
 * opposite.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class ToggleProfileEditor(
    private val showProfileEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Two calls in a row restore the start: false becomes true, then false again.
        setShowProfileEditor(showProfileEditor, !getShowProfileEditor(showProfileEditor))
    }
}

private fun <T> getShowProfileEditor(state: androidx.compose.runtime.MutableState<T>): T = state.value

private fun <T> setShowProfileEditor(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}

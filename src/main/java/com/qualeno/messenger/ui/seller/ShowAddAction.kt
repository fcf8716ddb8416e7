/*
 * A callback that sets the shared showAdd flag to true and never resets it.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ShowAddAction(
    private val showAdd: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdd.value = true
    }
}

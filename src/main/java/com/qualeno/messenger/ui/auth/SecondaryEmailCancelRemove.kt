/*
 * Callback object that, when invoked, sets the shared confirmRemove state back to false.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.runtime.MutableState

private class SecondaryEmailCancelRemove(
    private val confirmRemove: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmRemove.value = false
    }
}

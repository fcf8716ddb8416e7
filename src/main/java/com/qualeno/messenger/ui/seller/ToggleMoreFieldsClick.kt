/*
 * Inverts showMoreFields on each call; as a () -> Unit it can be passed straight to onClick.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ToggleMoreFieldsClick(
    private val showMoreFields: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMoreFields.value = !showMoreFields.value
    }
}

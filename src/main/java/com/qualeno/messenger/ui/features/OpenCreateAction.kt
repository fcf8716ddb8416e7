/*
 * Click callback as a function object, where invoking it sets the shared createOpen state to true.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class OpenCreateAction(
    private val createOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        createOpen.value = true
    }
}

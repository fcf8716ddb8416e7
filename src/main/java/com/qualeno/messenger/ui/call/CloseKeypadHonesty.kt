/*
 * Sets the shared showKeypadHonesty flag to false each time it is invoked.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class CloseKeypadHonesty(
    private val showKeypadHonesty: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() { showKeypadHonesty.value = false }
}

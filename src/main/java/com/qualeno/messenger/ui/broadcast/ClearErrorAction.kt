/*
 * Click handler that dismisses the current error by setting it to null.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState

internal class ClearErrorAction(
        private val error: MutableState<String?>,
) : () -> Unit {
        override fun invoke() {
                error.value = null
        }
}

/*
 * Callable that clears the shared error message by writing null to it.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

class ClearErrorAction(
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { 
        error.value = null
    }
}

/*
 * Callable that clears the shared info message by writing null to it.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

class ClearInfoAction(
    private val info: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { 
        info.value = null
    }
}

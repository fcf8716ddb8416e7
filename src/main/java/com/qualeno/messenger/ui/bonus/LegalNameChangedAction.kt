/*
 * Callback that copies each string it receives into the shared legal name state.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

class LegalNameChangedAction(
    private val legalName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { 
        legalName.value = it
    }
}

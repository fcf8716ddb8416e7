/*
 * Closes the rules dialog by clearing showRules, without recording any acknowledgement.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

class DismissRulesAction(
    private val showRules: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRules.value = false
    }
}

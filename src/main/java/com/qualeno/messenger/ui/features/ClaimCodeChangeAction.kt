/*
 * Text-change callback that writes each input, passed through normalizeLinkInput, into the shared
 * claim-code state.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

@Suppress("FunctionSignature")
class ClaimCodeChangeAction(
    private val claimCode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        claimCode.value = normalizeLinkInput(input)
    }
}

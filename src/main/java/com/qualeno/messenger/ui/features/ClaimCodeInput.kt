/*
 * Normalizes edited claim-code text before storing it in shared Compose state.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import java.util.Locale

internal class ClaimCodeInput(private val claimCode: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // The root locale keeps uppercasing the same on every device locale, and characters past
        // the twelfth are dropped.
        claimCode.value = it.uppercase(Locale.ROOT).take(12)
    }
}

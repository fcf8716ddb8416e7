/*
 * A one-argument callback that stores each received string as the KYC note state.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class KycNoteUpdate(
    private val kycNote: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        kycNote.value = it
    }
}

/*
 * Writes each edited town value into shared state exactly as typed.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ProfileTownChanged(
    private val profileTown: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        profileTown.value = it
    }
}

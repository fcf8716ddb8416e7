/*
 * Writes each edited address value straight into shared state, with no trimming or length limit.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ProfileAddressChanged(
    private val profileAddress: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        profileAddress.value = it
    }
}

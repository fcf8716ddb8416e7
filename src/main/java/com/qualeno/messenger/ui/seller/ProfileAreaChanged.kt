/*
 * Writes each edited area value into shared state exactly as typed.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ProfileAreaChanged(
    private val profileArea: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        profileArea.value = it
    }
}

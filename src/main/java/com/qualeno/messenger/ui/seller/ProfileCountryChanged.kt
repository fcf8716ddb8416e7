/*
 * Uppercases country input and then keeps its first two characters, so "abc" is stored as "AB".
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ProfileCountryChanged(
    private val profileCountry: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        profileCountry.value = it.uppercase().take(2)
    }
}

/*
 * Stores each string passed in as the new shop name, overwriting the previous value with no
 * trimming or checks.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class SetShopName(
    private val shopName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setShopName(shopName, it)
    }
}

private fun <T> setShopName(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}

/*
 * Inverts the shop-extras flag on each call by reading it and storing the negated value, so
 * repeated calls alternate between showing and hiding.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class ToggleShopExtras(
    private val showShopExtras: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowShopExtras(showShopExtras, !getShowShopExtras(showShopExtras))
    }
}

private fun <T> getShowShopExtras(state: androidx.compose.runtime.MutableState<T>): T = state.value

private fun <T> setShowShopExtras(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}

/*
 * A text-change callback that writes each new input string into the shared shopName state.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

internal class ShopNameChangeAction(
    private val shopName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        shopName.value = it
    }
}

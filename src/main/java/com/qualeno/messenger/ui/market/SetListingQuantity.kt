/*
 * Writes the given value into quantity with no clamping or validation.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableIntState

fun setListingQuantity(quantity: MutableIntState, it: Int) {
    quantity.intValue = it
}

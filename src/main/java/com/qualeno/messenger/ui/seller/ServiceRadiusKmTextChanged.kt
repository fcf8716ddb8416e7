/*
 * Keeps only the digits and dots from radius input, then the first six of those, so "12.5 km"
 * becomes "12.5".
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ServiceRadiusKmTextChanged(
    private val serviceRadiusKmText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(raw: String) {
        serviceRadiusKmText.value = raw.filter { c -> c.isDigit() || c == '.' }.take(6)
    }
}

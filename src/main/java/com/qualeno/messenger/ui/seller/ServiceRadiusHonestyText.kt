/*
 * Shows a service-radius disclaimer: a supplied message wins, and if none is set a default text
 * with the maximum radius is built.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ServiceRadiusHonestyText(
    private val serviceRadiusHonesty: MutableState<String?>,
    private val serviceRadiusKmMax: MutableState<Double>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null message selects the default; "%.0f" rounds to whole kilometres, so a maximum of
        // 12.6 prints as 13.
        Text(
            serviceRadiusHonesty.value
                ?: "Seller-declared radius — not GPS history, not live fee math, not Fresha. Max ${"%.0f".format(serviceRadiusKmMax.value)} km.",
        )
    }
}

package com.qualeno.messenger.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

// Label content for the market country button.
internal fun CountryButtonLabel(
    countryDelegate: MutableState<String>,
    cityDelegate: MutableState<String>,
): @Composable RowScope.() -> Unit = {
    val country by countryDelegate
    val city by cityDelegate
    Text(text = if (country.isBlank()) "Choose market country" else "Country: $country${if (city.isBlank()) "" else " · $city"} (tap to change)")
}

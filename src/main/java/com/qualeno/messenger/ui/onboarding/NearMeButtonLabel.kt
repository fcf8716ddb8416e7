package com.qualeno.messenger.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

import com.qualeno.messenger.data.TokenStore

// Label content for the location detection button.
internal fun NearMeButtonLabel(
    tokenStore: TokenStore,
    cityDelegate: MutableState<String>,
): @Composable RowScope.() -> Unit = {
    val city by cityDelegate
    Text(text = if (tokenStore.locationSet) "Near me: $city (tap to refresh)" else "Detect my location")
}

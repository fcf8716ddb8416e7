/*
 * Shows a full-width, warning-tinted banner saying whether the app talks to the production API or
 * to a local or sandbox one. The URL returned by ApiBase.url is lowercased and checked for the
 * production host, and that one boolean picks both the headline and the detail text.
 */
package com.qualeno.messenger.ui.safety

import com.qualeno.messenger.data.api.ApiBase
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.ui.theme.GlColors

@Composable
fun WalletRailBanner(modifier: Modifier = Modifier) {
    // remember keeps the resolved URL across recompositions, and lowercasing makes the host check
    // below case-insensitive.
    val baseUrl = remember { ApiBase.url("https://northwind.example/api/v1/messenger/").lowercase() }
    // This is a plain substring test, so any URL with this text anywhere, such as a subdomain of
    // it, counts as production.
    val isProduction = baseUrl.contains("northwind.example")
    val headline = if (isProduction) {
        "Live API · Stripe wallet"
    } else {
        "Local / sandbox API"
    }
    val detail = if (isProduction) {
        "Production API. Top up with Stripe Checkout; market pays from your Northwind wallet balance."
    } else {
        "Dev/local API. Top-ups use sandbox confirm unless Stripe test keys are configured."
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(GlColors.WarningSoft)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = headline,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = GlColors.Warning,
        )
        // The detail uses the same warning colour as the headline but a smaller style.
        Text(
            text = detail,
            style = MaterialTheme.typography.labelSmall,
            color = GlColors.Warning,
        )
    }
}

package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The market's back arrow (the policy pages' and the affiliates' top bars). */
@Composable
internal fun marketNavIcon(onBack: () -> Unit) {
    MarketPolicyBackButton(onBack).invoke()
}

/** The market policy page (route `market-policy`). */
@Composable
fun MarketPolicyScreen(onBack: () -> Unit) {
    PolicyPage(
        title = "Market policy",
        lines = listOf(
            "Sellers list only goods and services they own or may sell, at the price shown.",
            "Orders are paid from the QualeNo wallet; held funds are released to the seller when the buyer completes the order.",
            "Buyers may cancel before shipping and open a dispute when an order is not as described.",
            "Affiliate commission is paid after a QualeNo order completes — not Meta Ads.",
        ),
        onBack = onBack,
    )
}

/** The broadcast policy page (route `broadcast-policy`). */
@Composable
fun BroadcastPolicyScreen(onBack: () -> Unit) {
    PolicyPage(
        title = "Broadcast policy",
        lines = listOf(
            "Broadcasts go only to contacts who have saved your number.",
            "Sending counts against your plan's daily quota; paid packs add more.",
            "No spam, no unsolicited advertising: lists that are reported may be limited.",
        ),
        onBack = onBack,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PolicyPage(title: String, lines: List<String>, onBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { marketNavIcon(onBack) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            lines.forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
        }
    }
}

package com.qualeno.messenger.ui.market

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class MarketPolicyBackButton(private val onBack: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Click runs onBack unchanged. The icon comes from a shared singleton lambda.
        IconButton(
            onClick = onBack,
            content = ComposableSingletonsMarketScreensKt.lambda_50,
        )
    }
}

/*
 * Button text for buying a cloud pack: "Buying…" while isCloudBuyBusy reports cloudBuyBusy as set,
 * otherwise the pack label and its price.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CloudBuyButtonLabel(
    private val label: String,
    private val priceLabel: String,
    private val cloudBuyBusy: MutableState<Boolean>,
) {
    /**
     * Because this is a RowScope extension operator, an instance can be called directly inside a
     * row's content.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (isCloudBuyBusy(cloudBuyBusy)) {
                "Buying…"
            } else {
                "Buy $label — $priceLabel"
            },
        )
    }
}

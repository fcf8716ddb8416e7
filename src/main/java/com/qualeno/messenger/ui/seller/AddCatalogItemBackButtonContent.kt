/*
 * Supplies the top-bar back icon as a reusable composable: a class implementing @Composable () ->
 * Unit that draws an IconButton whose click calls the injected onBack callback.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class AddCatalogItemBackButtonContent(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = { onBack() },
            content = { Icon(Icons.Default.ArrowBack, contentDescription = "Back") },
        )
    }
}

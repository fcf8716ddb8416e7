package com.qualeno.messenger.ui.seller

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer

/**
 * Back-button content for the add-catalog-item screen. The icon comes from `lambda-48`, and a
 * click only calls onBack.
 */
internal class AddCatalogItemBackButtonContent(
    private val onBack: () -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        IconButton(
            onClick = { onBack() },
            content = `ComposableSingletons$MyShopScreenKt`.`lambda-48`,
        )
    }
}

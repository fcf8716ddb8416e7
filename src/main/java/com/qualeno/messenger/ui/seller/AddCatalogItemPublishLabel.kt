package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

internal class AddCatalogItemPublishLabel(
    private val saving: MutableState<Boolean>,
    private val createBusyHint: MutableState<String>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // Same busy-or-idle switch as the draft label, with publish wording.
        Text(
            text =
                if (addCatalogItemScreenLambda352(saving)) {
                    // "Publishing…" is used only when
                    // addCatalogItemScreenLambda355(createBusyHint) yields null.
                    addCatalogItemScreenLambda355(createBusyHint) ?: "Publishing…"
                } else {
                    "Publish to Market"
                },
        )
    }
}

package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

internal class AddCatalogItemSaveDraftLabel(
    private val saving: MutableState<Boolean>,
    private val createBusyHint: MutableState<String>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // While addCatalogItemScreenLambda352(saving) is true, the button shows the busy hint.
        // Otherwise it shows "Save draft".
        Text(
            text =
                if (addCatalogItemScreenLambda352(saving)) {
                    // "Saving…" is used only when addCatalogItemScreenLambda355(createBusyHint)
                    // yields null.
                    addCatalogItemScreenLambda355(createBusyHint) ?: "Saving…"
                } else {
                    "Save draft"
                },
        )
    }
}

package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

internal class UploadPhotoLabel(
    private val uploading: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(
        rowScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // Shows "…" in place of "+ Photo" while addCatalogItemScreenLambda349(uploading) is true.
        Text(
            text = if (addCatalogItemScreenLambda349(uploading)) "…" else "+ Photo",
        )
    }
}

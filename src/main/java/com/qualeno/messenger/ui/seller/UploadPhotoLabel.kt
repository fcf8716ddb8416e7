/*
 * Provides the photo upload button's text as a RowScope content lambda. Reading uploading.value
 * inside invoke ties the text to that state, so it recomposes on each change.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class UploadPhotoLabel(
    private val uploading: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        rowScope: RowScope,
    ) {
        // Shows "…" in place of "+ Photo" while uploading.value is true.
        Text(
            text = if (uploading.value) "…" else "+ Photo",
        )
    }
}

/*
 * Draws the inside of a photo upload button in a RowScope: an 18 dp camera icon, an 8 dp gap, then
 * a short label.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UploadButtonContent(
    private val uploading: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        // The content description is null because the label text beside the icon carries the
        // meaning.
        Icon(Icons.Default.PhotoCamera, null, Modifier.size(18.dp))
        Spacer(Modifier.size(8.dp))
        // Reading uploading here makes the label switch to an ellipsis while it is true and back
        // to Photo when false, without a new instance.
        Text(if (uploading.value) "…" else "Photo")
    }
}

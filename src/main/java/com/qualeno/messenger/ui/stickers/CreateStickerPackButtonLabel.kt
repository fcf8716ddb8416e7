/*
 * Renders the create button's text inside its RowScope. While busy it shows Creating… whatever has
 * been picked; otherwise three files show Create pack (3) and none show Create pack.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.io.File

private class CreateStickerPackButtonLabel(private val busy: MutableState<Boolean>, private val multiFiles: MutableState<List<File>>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(text = if (busy.value) "Creating…" else if (multiFiles.value.isNotEmpty()) "Create pack (" + multiFiles.value.size + ")" else "Create pack")
    }
}

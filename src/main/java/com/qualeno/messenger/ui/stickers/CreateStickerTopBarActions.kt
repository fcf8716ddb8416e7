/*
 * Fills a top bar's action row with a Clear text button that appears once an image or files have
 * been picked, and resets the selection through ClearSelectionAction.
 */
package com.qualeno.messenger.ui.stickers

import android.graphics.Bitmap
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.io.File

private class CreateStickerTopBarActions(
    private val sourceBitmap: MutableState<Bitmap?>,
    private val multiFiles: MutableState<List<File>>,
    private val busy: MutableState<Boolean>,
    private val markAnimated: MutableState<Boolean>,
    private val autoAnimatedHint: MutableState<String?>,
    private val cropOffsetX: MutableFloatState,
    private val cropOffsetY: MutableFloatState,
    private val error: MutableState<String?>,
    private val busyLabel: MutableState<String>,
    private val lastFailKind: MutableState<String?>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Offer a reset only once something has been picked
        if (sourceBitmap.value != null || multiFiles.value.isNotEmpty()) {
            // While busy is true the button stays visible but disabled. Each recomposition builds
            // a new ClearSelectionAction, but it holds the same state objects, so a click sees
            // their latest values.
            TextButton(onClick = ClearSelectionAction(busy, sourceBitmap, multiFiles, markAnimated, autoAnimatedHint, cropOffsetX, cropOffsetY, error, busyLabel, lastFailKind), enabled = !busy.value, content = { Text("Clear") })
        }
    }
}

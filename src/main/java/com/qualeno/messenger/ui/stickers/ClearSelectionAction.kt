/*
 * Wraps a call to clearSelection in a plain () -> Unit object, so it can be passed to an onClick
 * parameter; CreateStickerTopBarActions builds one for its Clear button.
 */
package com.qualeno.messenger.ui.stickers

import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.io.File

private class ClearSelectionAction(
    private val busy: MutableState<Boolean>,
    private val sourceBitmap: MutableState<Bitmap?>,
    private val multiFiles: MutableState<List<File>>,
    private val markAnimated: MutableState<Boolean>,
    private val autoAnimatedHint: MutableState<String?>,
    private val cropOffsetX: MutableFloatState,
    private val cropOffsetY: MutableFloatState,
    private val error: MutableState<String?>,
    private val busyLabel: MutableState<String>,
    private val lastFailKind: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The ten state holders are forwarded in constructor order, so clearSelection works on the
        // same objects the screen holds.
        clearSelection(busy, sourceBitmap, multiFiles, markAnimated, autoAnimatedHint, cropOffsetX, cropOffsetY, error, busyLabel, lastFailKind)
    }
}

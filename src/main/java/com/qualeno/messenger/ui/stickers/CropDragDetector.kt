/*
 * Turns drag gestures into an accumulated crop offset by adding each drag delta to two shared
 * float states and clamping each axis to plus or minus the bitmap's width or height in pixels.
 */
package com.qualeno.messenger.ui.stickers

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectCropDrag(
    bmp: Bitmap,
    cropOffsetX: MutableFloatState,
    cropOffsetY: MutableFloatState,
) {
    detectDragGestures { change, dragAmount ->
        change.consume()
        // For example, with a 512-pixel-wide bitmap, offset 500 plus a 30 drag clamps to 512.
        cropOffsetX.floatValue =
            (cropOffsetX.floatValue + dragAmount.x).coerceIn(
                -bmp.width.toFloat(),
                bmp.width.toFloat()
            )
        cropOffsetY.floatValue =
            (cropOffsetY.floatValue + dragAmount.y).coerceIn(
                -bmp.height.toFloat(),
                bmp.height.toFloat()
            )
    }
}

package com.qualeno.messenger.ui.stickers

import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/** Applies current crop offsets to the source bitmap. */
internal fun cropSourceBitmap(
    sourceBitmap: MutableState<Bitmap?>,
    cropOffsetX: MutableFloatState,
    cropOffsetY: MutableFloatState,
): Bitmap = centerSquareCrop(
    sourceBitmap.value!!,
    cropOffsetX.floatValue,
    cropOffsetY.floatValue,
)

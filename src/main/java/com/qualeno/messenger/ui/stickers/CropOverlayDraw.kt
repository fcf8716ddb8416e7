/*
 * Draws a white square crop frame outline centred on the canvas and nudged by the crop offset
 * states that drag handling updates. As a (DrawScope) -> Unit it can be passed wherever a draw
 * lambda is expected, and it reads both states on each call.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.min

private class CropOverlayDraw(
    private val cropOffsetX: MutableFloatState,
    private val cropOffsetY: MutableFloatState,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // Square frame at 72% of the shorter side, shifted by a fraction of the drag offset
        val size = min(canvas.size.width, canvas.size.height) * 0.72f
        // For example, a 1000x800 canvas gives size 576, so left is (1000-576)/2 = 212, and an X
        // offset of 100 adds 15 to make 227.
        val left = (canvas.size.width - size) / 2f + cropOffsetX.floatValue * 0.15f
        val top = (canvas.size.height - size) / 2f + cropOffsetY.floatValue * 0.15f
        canvas.drawRect(
            color = Color.White.copy(alpha = 0.9f),
            topLeft = Offset(left, top),
            size = Size(size, size),
            style = Stroke(width = with(canvas) { 3.dp.toPx() }),
        )
    }
}

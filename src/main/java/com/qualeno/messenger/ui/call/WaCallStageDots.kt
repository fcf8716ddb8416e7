/*
 * Draws a faint texture of dashed circle outlines on a 56 dp grid, row by row, until the draw
 * scope's width and height are filled.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

private object WaCallStageDots : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val cell = scope.run { 56.dp.toPx() }
        val dot = Color.White.copy(alpha = 0.045f)
        val minDist = scope.run { 10.dp.toPx() }
        // Dashes are 6 px on and 10 px off, drawn with a 1.2 px stroke.
        val dash = PathEffect.dashPathEffect(floatArrayOf(6f, 10f), 0f)
        val stroke = Stroke(width = 1.2f, pathEffect = dash)
        // Starting at 0.4 of a cell down and 0.35 across insets the first row and column from the
        // edges.
        var py = cell * 0.4f
        while (py < scope.size.height) {
            var px = cell * 0.35f
            var i = 0
            while (px < scope.size.width) {
                // The radius cycles by column through 10, 12 and 14 dp as i % 3 steps through 0, 1
                // and 2.
                val jitter = scope.run { 2.dp.toPx() } * (i % 3)
                scope.drawCircle(
                    color = dot,
                    radius = minDist + jitter,
                    center = Offset(px, py),
                    style = stroke,
                )
                px += cell
                i++
            }
            py += cell
        }
    }
}

/*
 * Draws a 3×3 dot grid on a Canvas and turns one drag gesture into an ordered list of dot indices,
 * which it passes to onComplete when the drag ends on at least four dots. The drag callbacks write
 * two pieces of remembered state, sequence and pointer, and each write redraws the canvas: lines
 * between consecutive dots, a fainter line from the last dot to the finger, and enlarged dots for
 * those already chosen. hitCell maps a touch position to a dot using the same cell-centre formula
 * as the drawing, so touches line up with the drawn dots.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlin.math.hypot
import kotlin.math.min

/**
 * 3×3 draw-to-unlock (Android lock pattern style). Dot indices 0..8, row-major.
 */
@Composable
fun LockFolderPatternPad(
    title: String,
    error: String = "",
    onComplete: (List<Int>) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Dot indices in the order they were touched, with no repeats because onDrag skips dots
    // already present; emptied at drag start, drag end, cancel and by Clear.
    var sequence by remember { mutableStateOf<List<Int>>(emptyList()) }
    // Current finger position, or null when no drag is active; it is used only to draw the
    // trailing line.
    var pointer by remember { mutableStateOf<Offset?>(null) }
    val primary = MaterialTheme.colorScheme.primary
    val offsurface = MaterialTheme.colorScheme.onSurface
    val dim = MaterialTheme.colorScheme.onSurfaceVariant

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        if (error.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(
                error,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(8.dp))
        Box(
            modifier =
                Modifier
                    .fillMaxWidth(0.85f)
                    .aspectRatio(1f)
                    .padding(8.dp),
        ) {
            Canvas(
                modifier =
                    Modifier
                        .matchParentSize()
                        .pointerInput(Unit) {
                            // A drag that starts between dots begins with an empty sequence and
                            // picks up its first dot in onDrag. On drag end, patterns with fewer
                            // than four dots are dropped without any callback, and the sequence is
                            // cleared after onComplete, so the drawn pattern vanishes once
                            // reported.
                            detectDragGestures(
                                onDragStart = { start ->
                                    sequence = emptyList()
                                    pointer = start
                                    val dot = hitCell(start, size.width.toFloat(), size.height.toFloat())
                                    if (dot != null) sequence = listOf(dot)
                                },
                                onDragEnd = {
                                    pointer = null
                                    if (sequence.size >= 4) onComplete(sequence)
                                    sequence = emptyList()
                                },
                                onDragCancel = {
                                    pointer = null
                                    sequence = emptyList()
                                },
                                onDrag = { change, _ ->
                                    pointer = change.position
                                    val dot =
                                        hitCell(change.position, size.width.toFloat(), size.height.toFloat())
                                    if (dot != null && dot !in sequence) sequence = sequence + dot
                                },
                            )
                        },
            ) {
                val w = size.width
                val h = size.height
                // Centre of each cell, row-major; for example idx 5 gives r=1, c=2, so the centre
                // is (2.5·w/3, 1.5·h/3).
                val pos =
                    (0..8).map { idx ->
                        val r = idx / 3
                        val c = idx % 3
                        Offset((c + 0.5f) * w / 3f, (r + 0.5f) * h / 3f)
                    }
                val dotOff = 16f
                val dotOn = 22f
                val line = primary.copy(alpha = 0.85f)

                // For an empty sequence lastIndex is -1, and for one dot it is 0, so in both cases
                // no segment is drawn.
                for (i in 0 until sequence.lastIndex) {
                    drawLine(
                        color = line,
                        start = pos[sequence[i]],
                        end = pos[sequence[i + 1]],
                        strokeWidth = 8f,
                        cap = StrokeCap.Round,
                    )
                }
                val last = sequence.lastOrNull()
                // The trailing line needs both a chosen dot and a live finger position, so it is
                // not drawn before the first hit or after release.
                if (last != null && pointer != null) {
                    drawLine(
                        color = primary.copy(alpha = 0.5f),
                        start = pos[last],
                        end = pointer!!,
                        strokeWidth = 6f,
                        cap = StrokeCap.Round,
                    )
                }
                // Each dot is two concentric circles, an outer disc and a smaller centre, both
                // larger and brighter when the dot is in the sequence.
                for (i in 0..8) {
                    val on = i in sequence
                    drawCircle(
                        color = if (on) primary else dim.copy(alpha = 0.45f),
                        radius = if (on) dotOn else dotOff,
                        center = pos[i],
                    )
                    drawCircle(
                        color = if (on) Color.White.copy(alpha = 0.9f) else offsurface.copy(alpha = 0.15f),
                        radius = if (on) 8f else 6f,
                        center = pos[i],
                    )
                }
            }
        }
        // Clear only resets the drawn sequence and never calls onComplete.
        TextButton(onClick = { sequence = emptyList() }) { Text("Clear") }
        Text(
            "Connect at least 4 dots",
            color = dim,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

private fun hitCell(
    pos: Offset,
    w: Float,
    h: Float,
): Int? {
    // The hit radius is 38% of a third of the shorter side. For a 300×300 area the cells are 100
    // px apart and r is 38 px, so the hit circles never overlap and touches in the gaps match
    // nothing.
    val r = min(w, h) / 3f * 0.38f
    for (i in 0..8) {
        val c = i % 3
        val rr = i / 3
        val cx = (c + 0.5f) * w / 3f
        val cy = (rr + 0.5f) * h / 3f
        if (hypot((pos.x - cx).toDouble(), (pos.y - cy).toDouble()) <= r) return i
    }
    // Null means the position lies outside every hit circle.
    return null
}

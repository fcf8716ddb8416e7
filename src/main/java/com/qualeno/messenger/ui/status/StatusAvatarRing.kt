/*
 * Draws a round avatar inside a ring split into equal arcs, one per segment, whose color and
 * thickness depend on the unseen and dimmed flags. A Canvas filling the box draws the arcs, and a
 * smaller circle on top shows either the remote image or short initials.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

private val StatusRingGreen = StatusWaPalette.RingGreen
private val StatusRingGray = StatusWaPalette.RingGray

@Composable
fun StatusAvatarRing(
    avatarUrl: String?,
    initial: String,
    segmentCount: Int,
    unseen: Boolean,
    size: Dp,
    dimmed: Boolean = false
) {
    // Dimmed takes priority over unseen, so a dimmed ring is always the faded gray even when
    // unseen is true.
    val color = if (dimmed) StatusRingGray.copy(alpha = 0.45f)
    else if (unseen) StatusRingGreen else StatusRingGray

    Box(
        modifier = Modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // Only an unseen, undimmed ring gets the thicker stroke.
            val ringWidth = if (unseen && !dimmed) 3.5f.dp.toPx() else 2.75f.dp.toPx()
            // Counts outside 1..12 are clamped, so zero or a negative count still draws one full
            // ring.
            val segments = segmentCount.coerceIn(1, 12)
            val gapDeg = if (segments > 1) 14f else 0f
            // Example: 4 segments give (360 - 4 × 14) / 4 = 76 degrees per arc, while 1 segment
            // has no gap and sweeps the full 360.
            val arcSpan = (360f - gapDeg * segments) / segments
            // Minus 90 degrees is twelve o'clock, so the first arc starts at the top and each
            // later arc follows clockwise.
            var start = -90f
            repeat(segments) {
                // Inset by half the stroke so the ring stays inside the canvas
                drawArc(
                    color = color,
                    startAngle = start,
                    sweepAngle = arcSpan,
                    useCenter = false,
                    topLeft = Offset(ringWidth / 2f, ringWidth / 2f),
                    size = Size(this.size.width - ringWidth, this.size.height - ringWidth),
                    style = Stroke(width = ringWidth, cap = StrokeCap.Round)
                )
                // Each arc begins one gap after the end of the previous arc.
                start += arcSpan + gapDeg
            }
        }
        // The inner circle is 8 dp smaller than the box, which leaves 4 dp per side, more than the
        // widest 3.5 dp stroke.
        Box(
            modifier = Modifier
                .size(size - 8.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            // A blank URL is treated like null and falls back to the initials.
            if (!avatarUrl.isNullOrBlank()) {
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Shows at most two characters, and a blank initial becomes "?".
                Text(
                    text = initial.take(2).ifBlank { "?" },
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}

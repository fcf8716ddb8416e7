/*
 * Defines shared rounded-corner shapes, where equal radii, such as Button and CardCompact at 14dp,
 * remain separate objects.
 */
package com.qualeno.messenger.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * 라운드 모서리 토큰.
 */
object GlShapes {
    val Card = RoundedCornerShape(16.dp)
    val CardCompact = RoundedCornerShape(14.dp)
    val Button = RoundedCornerShape(14.dp)
    val Chip = RoundedCornerShape(12.dp)
    val IconTile = RoundedCornerShape(12.dp)
    /**
     * A 999dp radius exceeds half the height of ordinary components, so the corners clamp and the
     * ends become fully round.
     */
    val Pill = RoundedCornerShape(999.dp)
}

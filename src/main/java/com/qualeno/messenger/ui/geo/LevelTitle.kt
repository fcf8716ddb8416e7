/*
 * Composable that chooses its text by matching on the current ladder level, with one fixed string
 * for each level.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.geo.GeoLadderLevel

/** Search field label for the current ladder level. */
internal class LevelTitle(
    private val level: MutableState<GeoLadderLevel>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            when (readLevel(level)) {
                GeoLadderLevel.Country -> "Filter countries"
                GeoLadderLevel.City -> "Search city"
                GeoLadderLevel.Area -> "Search area"
            },
        )
    }
}

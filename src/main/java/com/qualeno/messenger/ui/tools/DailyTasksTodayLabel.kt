/*
 * Label for the Today filter, shown with a bullet prefix while showAll reads false; this mirrors
 * the All label's test, so the two never both carry the bullet.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DailyTasksTodayLabel(
    private val showAll: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (!isShowAll(showAll)) "• Today" else "Today")
    }
}

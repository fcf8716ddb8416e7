/*
 * Label for the All filter, shown with a bullet prefix while showAll reads true; the Today label
 * uses the opposite test, so only one of the two is marked.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DailyTasksAllLabel(
    private val showAll: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (isShowAll(showAll)) "• All" else "All")
    }
}

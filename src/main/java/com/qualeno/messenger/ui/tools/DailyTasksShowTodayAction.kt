/*
 * Counterpart of the All action: it sets showAll to false, which the Today label marks as
 * selected.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class DailyTasksShowTodayAction(
    private val showAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowAll(showAll, false)
    }
}

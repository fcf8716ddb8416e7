/*
 * Filter handler that sets showAll to true, which the All label then marks as selected.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class DailyTasksShowAllAction(
    private val showAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowAll(showAll, true)
    }
}

/*
 * Adds a Schedule item to the calls quick-action list; its click runs onOpenCallSettings.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ScheduleQuickAction(onOpenCallSettings: () -> Unit) {
    CallsQuickAction("Schedule", Icons.Default.DateRange, onOpenCallSettings)
}

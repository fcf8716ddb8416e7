/*
 * Builds the own-status row of a lazy list and passes MyStatusRow two click callbacks. The user's
 * statuses and busy flag are read during composition, so the row recomposes when either changes,
 * while the callbacks read live state when tapped. Both callbacks open the compose hub only while
 * not busy, but viewing existing statuses is allowed even when busy.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.api.StatusDto

internal class MyStatusesItem(
    private val myStatuses: MutableState<List<StatusDto>>,
    private val busy: MutableState<Boolean>,
    private val viewingMine: MutableState<Boolean>,
    private val composeHubOpen: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val items: List<StatusDto> = myStatuses.value
        val isBusy: Boolean = readBusy(busy)
        // Opens own statuses if there are any, otherwise the compose hub when idle.
        val onViewMine: () -> Unit = remember {
            {
                // Checks the current list at click time rather than the captured items, so a tap
                // made after statuses load still opens them.
                if (myStatuses.value.isNotEmpty()) {
                    viewingMine.value = true
                } else if (!readBusy(busy)) {
                    writeComposeHubOpen(composeHubOpen, true)
                }
            }
        }
        val onAddPost: () -> Unit = remember {
            {
                if (!readBusy(busy)) {
                    writeComposeHubOpen(composeHubOpen, true)
                }
            }
        }
        MyStatusRow(items, isBusy, onViewMine, onAddPost)
    }
}

/**
 * These helpers are file-private, so the same-named ones elsewhere in the package do not clash.
 */
private fun readBusy(busy: MutableState<Boolean>): Boolean = busy.value

private fun writeComposeHubOpen(composeHubOpen: MutableState<Boolean>, value: Boolean) { composeHubOpen.value = value }

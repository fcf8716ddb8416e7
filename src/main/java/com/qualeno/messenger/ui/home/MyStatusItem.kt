/*
 * Shows the user's own status row from myStatuses, using the first status for the preview and
 * viewer count, with an open action built from the same states.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.StatusDto

@Composable
fun MyStatusItem(
    onOpenFullStatus: () -> Unit,
    myStatuses: MutableState<List<StatusDto>>,
    composeHubOpen: MutableState<Boolean>,
) {
    MyStatusRow(
        hasStatus = myStatuses.value.isNotEmpty(),
        previewMediaUrl = myStatuses.value.firstOrNull()?.let { MediaUrlHelper.absolute(it.mediaUrl) },
        viewerCount = myStatuses.value.firstOrNull()?.viewCount,
        onOpen = remember(onOpenFullStatus) {
            // Rebuilt only when onOpenFullStatus changes, so the cached action keeps the first
            // myStatuses and composeHubOpen state objects it was given.
            handleStatusOpen(
                onOpenFullStatus = onOpenFullStatus,
                myStatuses = myStatuses,
                composeHubOpen = composeHubOpen,
            )
        },
    )
}

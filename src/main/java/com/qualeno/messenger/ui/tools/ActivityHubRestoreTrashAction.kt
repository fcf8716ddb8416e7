/*
 * Restores one trashed Activity Hub item on the server, then refreshes the whole screen. When
 * invoked, it takes the item's id and launches a coroutine in the given scope. There it calls the
 * restore endpoint, sets the info message and hands every held state to reload. Failures other
 * than cancellation land in errorState, and loadingState is only passed on to reload.
 */
package com.qualeno.messenger.ui.tools

import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ActivityHubPlanDto
import com.qualeno.messenger.data.api.ActivityHubStatusResponse
import com.qualeno.messenger.data.api.ActivityHubTimelineItemDto
import com.qualeno.messenger.data.api.ActivityHubTrashItemDto
import com.qualeno.messenger.data.api.MessengerApi

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ActivityHubRestoreTrashAction(
    private val item: ActivityHubTrashItemDto,
    private val scope: CoroutineScope,
    private val api: MessengerApi?,
    private val infoState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val context: Context,
    private val statusState: MutableState<ActivityHubStatusResponse?>,
    private val plansState: MutableState<List<ActivityHubPlanDto>>,
    private val tabState: MutableState<String>,
    private val timelineState: MutableState<List<ActivityHubTimelineItemDto>>,
    private val trashState: MutableState<List<ActivityHubTrashItemDto>>,
    private val exportInfoState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // A null id returns before any coroutine starts, so no state changes at all.
        val trashId = this@ActivityHubRestoreTrashAction.item.id ?: return
        this@ActivityHubRestoreTrashAction.scope.launch {
            // A null api ends the coroutine quietly inside the try, with no request, no message
            // and no reload.
            try {
                (this@ActivityHubRestoreTrashAction.api ?: return@launch).activityHubRestoreTrash(trashId)
                // The info message is set only after the restore call returns without throwing,
                // and before reload runs.
                this@ActivityHubRestoreTrashAction.infoState.value = "Restored"
                // Any exception thrown directly by reload in this coroutine also reaches the catch
                // below.
                reload(this@ActivityHubRestoreTrashAction.api, this@ActivityHubRestoreTrashAction.scope, this@ActivityHubRestoreTrashAction.errorState, this@ActivityHubRestoreTrashAction.loadingState, this@ActivityHubRestoreTrashAction.context, this@ActivityHubRestoreTrashAction.statusState, this@ActivityHubRestoreTrashAction.plansState, this@ActivityHubRestoreTrashAction.tabState, this@ActivityHubRestoreTrashAction.timelineState, this@ActivityHubRestoreTrashAction.trashState, this@ActivityHubRestoreTrashAction.infoState, this@ActivityHubRestoreTrashAction.exportInfoState)
            } catch (e: Throwable) {
                // Coroutine cancellation is passed on. A failure without a message still sets
                // a non-null error.
                if (e is CancellationException) throw e
                this@ActivityHubRestoreTrashAction.errorState.value = e.message ?: "Failed to restore item"
            }
        }
    }
}

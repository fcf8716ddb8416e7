/*
 * Bundles the whole activity-hub screen state (status, plans, selected tab, timeline, trash,
 * loading flag, and the error, info and export messages) with the API, scope and context into a ()
 * -> Unit callback. When invoked, it hands all of it to reload.
 */
package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.api.ActivityHubPlanDto
import com.qualeno.messenger.data.api.ActivityHubStatusResponse
import com.qualeno.messenger.data.api.ActivityHubTimelineItemDto
import com.qualeno.messenger.data.api.ActivityHubTrashItemDto
import com.qualeno.messenger.data.api.MessengerApi

/**
 * Holds the MutableState holders rather than their values, so reload reads and writes the live
 * screen state at the moment the action runs.
 */
internal class ReloadAction(
    private val api: MessengerApi,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val errorState: androidx.compose.runtime.MutableState<String?>,
    private val loadingState: androidx.compose.runtime.MutableState<Boolean>,
    private val context: android.content.Context,
    private val statusState: androidx.compose.runtime.MutableState<ActivityHubStatusResponse?>,
    private val plansState: androidx.compose.runtime.MutableState<List<ActivityHubPlanDto>>,
    private val tabState: androidx.compose.runtime.MutableState<String>,
    private val timelineState: androidx.compose.runtime.MutableState<List<ActivityHubTimelineItemDto>>,
    private val trashState: androidx.compose.runtime.MutableState<List<ActivityHubTrashItemDto>>,
    private val infoState: androidx.compose.runtime.MutableState<String?>,
    private val exportInfoState: androidx.compose.runtime.MutableState<String?>,
) : Function0<Unit> {
    /**
     * Arguments follow the constructor order one to one. errorState, infoState and exportInfoState
     * share a type, so a swap would compile but send messages to the wrong slot.
     */
    override fun invoke() { reload(api, scope, errorState, loadingState, context, statusState, plansState, tabState, timelineState, trashState, infoState, exportInfoState) }
}

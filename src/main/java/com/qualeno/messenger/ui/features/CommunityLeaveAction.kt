/*
 * Leaves a community from its detail screen in the background, following the same busy and outcome
 * steps as the delete action. On success the leave confirmation closes and the same onDeleted
 * callback runs; on failure the ApiError message is stored.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CommunityLeaveAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val uuid: String,
    private val onDeleted: () -> Unit,
    private val leaveConfirmOpen: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        communityDetailScreenSetBusy(busy, true)
        scope.launch {
            runCatching { features.leaveCommunity(uuid) }
                .onSuccess {
                    communityDetailScreenSetLeaveConfirmOpen(leaveConfirmOpen, false)
                    onDeleted()
                }
                .onFailure { communityDetailScreenSetError(error, ApiError.message(it)) }
            // This runs after either branch, so the leave button's busy label always resets.
            communityDetailScreenSetBusy(busy, false)
        }
    }
}

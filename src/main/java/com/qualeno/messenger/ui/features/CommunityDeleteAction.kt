/*
 * Deletes a community from its detail screen in the background. The busy flag is raised before the
 * coroutine starts. On success the delete confirmation closes and onDeleted runs; on failure
 * ApiError turns the exception into a message for the error state.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CommunityDeleteAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val uuid: String,
    private val onDeleted: () -> Unit,
    private val deleteConfirmOpen: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        communityDetailScreenSetBusy(busy, true)
        scope.launch {
            runCatching { features.deleteCommunity(uuid) }
                .onSuccess {
                    communityDetailScreenSetDeleteConfirmOpen(deleteConfirmOpen, false)
                    onDeleted()
                }
                .onFailure { communityDetailScreenSetError(error, ApiError.message(it)) }
            // This runs after either branch, so busy is always cleared; on success onDeleted has
            // already run before this line.
            communityDetailScreenSetBusy(busy, false)
        }
    }
}

/*
 * Removes a message's star through the repository and shows the outcome in shared Compose state.
 * onUnstarClick checks the UUID before handing off to doUnstar. UnstarAction wraps the same call
 * as a no-argument function, so a failed UUID can be retried. On success, matching rows are
 * dropped from items and a banner is set. On failure, an error is set and the UUID is kept for
 * retry.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.StarredItemDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun onUnstarClick(
    msgUuid: String?,
    toggleError: MutableState<String?>,
    scope: CoroutineScope,
    unstarringUuid: MutableState<String?>,
    features: FeaturesRepository,
    items: MutableState<List<StarredItemDto>>,
    banner: MutableState<String?>,
    toggleRetryUuid: MutableState<String?>,
) {
    if (!msgUuid.isNullOrBlank()) {
        doUnstar(scope, unstarringUuid, toggleError, features, items, banner, toggleRetryUuid, msgUuid)
        return
    }
    toggleError.value = "Message not found."
}

internal fun doUnstar(
    scope: CoroutineScope,
    unstarringUuid: MutableState<String?>,
    toggleError: MutableState<String?>,
    features: FeaturesRepository,
    items: MutableState<List<StarredItemDto>>,
    banner: MutableState<String?>,
    toggleRetryUuid: MutableState<String?>,
    messageUuid: String,
) {
    // unstarringUuid acts as a single lock for all rows. A tap while any unstar is running is
    // ignored rather than queued, even for a different message.
    if (unstarringUuid.value != null) return
    unstarringUuid.value = messageUuid
    toggleError.value = null
    scope.launch {
        // runCatching turns any exception thrown by the repository call into the failure branch.
        runCatching { features.unstar(messageUuid) }.fold(
            onSuccess = {
                items.value = items.value.filter { it.message?.uuid != messageUuid }
                banner.value = "Unstarred successfully ✓"
                toggleRetryUuid.value = null
            },
            onFailure = {
                toggleError.value = "Couldn't unstar. Please try again."
                toggleRetryUuid.value = messageUuid
            },
        )
        // This runs after both branches, so the lock is released on failure as well as success.
        unstarringUuid.value = null
    }
}

internal class UnstarAction(
    private val retryUuid: String,
    private val scope: CoroutineScope,
    private val unstarringUuid: MutableState<String?>,
    private val toggleError: MutableState<String?>,
    private val features: FeaturesRepository,
    private val items: MutableState<List<StarredItemDto>>,
    private val banner: MutableState<String?>,
    private val toggleRetryUuid: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        doUnstar(scope, unstarringUuid, toggleError, features, items, banner, toggleRetryUuid, retryUuid)
    }
}

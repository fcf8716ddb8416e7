/*
 * Removes one member from the community through the repository, then shows a banner and calls
 * reload on success, or hands the ApiError message to onError on failure.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError

/**
 * Remove a member from the community.
 */
internal suspend fun removeMemberLambda(communityUuid: String, uid: Long, repository: FeaturesRepository, onError: (String) -> Unit, busy: MutableState<Boolean>, onBanner: (String) -> Unit, reload: () -> Unit) {
    runCatching {
        repository.communityRemoveMember(communityUuid, uid)
    }.onSuccess {
        onBanner("Member removed")
        reload()
    }.onFailure { e ->
        onError(ApiError.message(e))
    }
    // Cleared after both outcomes.
    busy.value = false
}

/*
 * Sets a community member's role to "member" through the repository, then shows a banner and calls
 * reload on success, or passes the failure's ApiError message to onError.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError

/**
 * Demote an admin back to a regular member.
 */
internal suspend fun demoteAdminLambda(communityUuid: String, uid: Long, repository: FeaturesRepository, onError: (String) -> Unit, busy: MutableState<Boolean>, onBanner: (String) -> Unit, reload: () -> Unit) {
    runCatching {
        repository.communityUpdateMemberRole(communityUuid, uid, "member")
    }.onSuccess {
        onBanner("Admin demoted")
        reload()
    }.onFailure { e ->
        onError(ApiError.message(e))
    }
    // Reached after both outcomes, so busy is cleared even when the role change fails.
    busy.value = false
}

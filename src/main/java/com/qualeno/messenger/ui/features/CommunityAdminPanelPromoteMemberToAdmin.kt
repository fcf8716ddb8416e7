/*
 * Gives a community member the admin role through FeaturesRepository and reports the result.
 * Success shows a banner and calls communityAdminPanelReload with the panel state. Any thrown
 * error is turned into text by ApiError and sent to onError. busy is set false once either branch
 * has run.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CommunityJoinRequestDto
import com.qualeno.messenger.data.api.CommunityMemberDto
import kotlinx.coroutines.CoroutineScope

internal suspend fun promoteMemberToAdmin(
    features: FeaturesRepository,
    communityUuid: String,
    uid: Long,
    onBanner: (String) -> Unit,
    scope: CoroutineScope,
    membersError: MutableState<String?>,
    membersRetryPending: MutableState<Boolean>,
    membersLoading: MutableState<Boolean>,
    pendingCount: Int,
    members: MutableState<List<CommunityMemberDto>>,
    mode: MutableState<String>,
    requests: MutableState<List<CommunityJoinRequestDto>>,
    requestsLoading: MutableState<Boolean>,
    requestsError: MutableState<String?>,
    requestsRetryPending: MutableState<Boolean>,
    onError: (String) -> Unit,
    busy: MutableState<Boolean>,
) {
    // The role goes to the repository as the literal string admin, and uid picks the member whose
    // role changes.
    runCatching { features.communityUpdateMemberRole(communityUuid, uid, "admin") }
        .onSuccess {
            onBanner("Promoted to admin")
            // Runs only when the role update did not throw, so a failed promotion skips the
            // reload.
            communityAdminPanelReload(communityUuid, scope, membersError, membersRetryPending, membersLoading, pendingCount, features, members, mode, requests, requestsLoading, requestsError, requestsRetryPending)
        }
        .onFailure { onError(ApiError.message(it)) }
    // Release the busy flag whether the request succeeded or not
    busy.value = false
}

/*
 * Approves one pending community join request through FeaturesRepository and reports the outcome.
 * On success it shows a banner and calls communityAdminPanelReload with the panel's shared state.
 * On failure it passes an ApiError message to onError. busy is cleared in both cases.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CommunityJoinRequestDto
import com.qualeno.messenger.data.api.CommunityMemberDto
import kotlinx.coroutines.CoroutineScope

/**
 * Suspends until the repository call ends. Apart from busy, which it writes itself, every
 * MutableState parameter is only forwarded to the reload.
 */
internal suspend fun approveJoinRequest(
    features: FeaturesRepository,
    communityUuid: String,
    id: Long,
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
    runCatching { features.communityApproveJoinRequest(communityUuid, id) }
        .onSuccess {
            onBanner("Request approved")
            // The reload runs only after a successful approval, so a failure leaves members and
            // requests untouched.
            communityAdminPanelReload(communityUuid, scope, membersError, membersRetryPending, membersLoading, pendingCount, features, members, mode, requests, requestsLoading, requestsError, requestsRetryPending)
        }
        .onFailure { onError(ApiError.message(it)) }
    // Release the busy flag whether the request succeeded or not
    busy.value = false
}

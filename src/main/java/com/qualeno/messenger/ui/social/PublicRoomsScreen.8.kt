package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.RoomMembershipSummaryDto
import com.qualeno.messenger.data.api.RoomSeatDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun cancelSeat(
    scope: CoroutineScope,
    seatsBusy: MutableState<Boolean>,
    repo: SocialRepository,
    seatsSummary: MutableState<RoomMembershipSummaryDto?>,
    isPremium: MutableState<Boolean>,
    error: MutableState<String>,
    seat: RoomSeatDto,
) {
    // A seat without a uuid is ignored, leaving the busy flag and error untouched.
    val uuid = seat.uuid ?: return
    seatsBusy.value = true
    scope.launch {
        // The busy flag is cleared after success or failure, since the trailing also runs on both
        // paths.
        runCatching { repo.cancelRoomSeat(uuid) }.onSuccess { result ->
            // Reload the memberships when the response carries none
            seatsSummary.value = result.membership ?: repo.myRoomMemberships()
            // A null summary counts as zero seats, so premium holds only while at least one
            // membership remains; a count of 0 clears it.
            isPremium.value = (seatsSummary.value?.count ?: 0) > 0
        }.onFailure { error.value = ApiError.message(it) }
            .also { seatsBusy.value = false }
    }
}

private fun submitCreatorRequest(
    scope: CoroutineScope,
    creatorTitle: MutableState<String>,
    creatorReason: MutableState<String>,
    error: MutableState<String>,
    creatorBusy: MutableState<Boolean>,
    repo: SocialRepository,
    creatorCategory: MutableState<String>,
    showCreatorRequest: MutableState<Boolean>,
) {
    // Lengths are measured on trimmed text, so "  ab " counts as 2 and is rejected.
    if (creatorTitle.value.trim().length < 3 || creatorReason.value.trim().length < 10) {
        error.value = "Add a title (3+) and reason (10+ characters)."
        return
    }
    creatorBusy.value = true
    scope.launch {
        runCatching {
            repo.submitRoomCreatorRequest(
                title = creatorTitle.value,
                category = creatorCategory.value,
                reason = creatorReason.value,
            )
        }.onSuccess { result ->
            error.value = result.message ?: "Request submitted for review."
            // The category is kept for the next request; only the title and reason are cleared.
            showCreatorRequest.value = false
            creatorTitle.value = ""
            creatorReason.value = ""
        }.onFailure { error.value = ApiError.message(it) }
            .also { creatorBusy.value = false }
    }
}

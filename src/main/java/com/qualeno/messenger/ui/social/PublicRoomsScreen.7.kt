package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomMembershipQuoteResponse
import com.qualeno.messenger.data.api.RoomMembershipSummaryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun setFavoriteSerial(
    scope: CoroutineScope,
    repository: SocialRepository,
    favorites: MutableState<List<PublicRoomDto>>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    trending: MutableState<List<PublicRoomDto>>,
    positionTarget: MutableState<PublicRoomDto?>,
    browseCategory: MutableState<RoomCategoryDto?>,
    roomsLocation: MutableState<GeoLadderPath?>,
    repositoryQuery: MutableState<String>,
    sort: MutableState<String>,
    cursor: MutableState<String?>,
    hasMore: MutableState<Boolean>,
    error: MutableState<String?>,
    dto: PublicRoomDto,
    position: Int,
) {
    // A room without a uuid is skipped silently, with no error shown.
    val uuid = dto.uuid ?: return
    scope.launch {
        runCatching {
            // An existing favorite is moved; otherwise the room is added at the position.
            if (dto.favorited == true) {
                repository.setRoomFavoritePosition(uuid, position)
            } else {
                repository.addRoomFavorite(uuid, position)
            }
        }.onSuccess { rows ->
            if (rows.isNotEmpty()) {
                // An empty result leaves the current lists as they are, but the reload below still
                // runs.
                applyFavoriteLists(favorites, browseRooms, trending, rows)
            }
            // The position target is cleared only on success, so after a failure it stays set
            // alongside the error.
            positionTarget.value = null
            reloadBrowseAndFav(
                scope,
                repository,
                favorites,
                browseRooms,
                trending,
                browseCategory,
                roomsLocation,
                repositoryQuery,
                sort,
                cursor,
                hasMore,
            )
        }.onFailure { error.value = ApiError.message(it) }
    }
}

private fun openPremiumPaywall(
    scope: CoroutineScope,
    selectedRoom: MutableState<PublicRoomDto?>,
    error: MutableState<String?>,
    paywallRoom: MutableState<PublicRoomDto?>,
    repository: SocialRepository,
    quote: MutableState<RoomMembershipQuoteResponse?>,
    selectedDuration: MutableState<String>,
    showPaywall: MutableState<Boolean>,
) {
    val dto = selectedRoom.value
    val premiumUuid = dto?.uuid
    // A blank uuid is rejected as well as a missing one.
    if (premiumUuid.isNullOrBlank()) {
        error.value = "Premium Pass isn’t on the server yet. Tap Retry after rooms sync, or open Help."
        return
    }
    paywallRoom.value = dto
    scope.launch {
        runCatching { repository.roomMembershipQuote(premiumUuid) }
            .onSuccess {
                quote.value = it
                // Each opening resets the choice to "monthly", and the paywall is shown only once
                // a quote has arrived.
                selectedDuration.value = "monthly"
                showPaywall.value = true
            }
            .onFailure { error.value = ApiError.message(it) }
    }
}

private fun openManageSeats(
    scope: CoroutineScope,
    seatsBusy: MutableState<Boolean>,
    seatsDialogOpen: MutableState<Boolean>,
    repository: SocialRepository,
    seatsSummary: MutableState<RoomMembershipSummaryDto?>,
    error: MutableState<String?>,
) {
    // The dialog opens at once in a busy state, before the memberships load.
    seatsBusy.value = true
    seatsDialogOpen.value = true
    scope.launch {
        runCatching { repository.myRoomMemberships() }
            .onSuccess { seatsSummary.value = it }
            .onFailure { error.value = ApiError.message(it) }
        // runCatching absorbs failures, so this always runs and clears the busy flag after either
        // outcome.
        seatsBusy.value = false
    }
}

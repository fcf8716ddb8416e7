package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.RoomsSpeedMetrics
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun openHubSearch(
    repository: SocialRepository,
    scope: CoroutineScope,
    searchQuery: MutableState<String>,
    error: MutableState<String?>,
    browseCategory: MutableState<RoomCategoryDto?>,
    browseError: MutableState<String?>,
    browseQuery: MutableState<String>,
    browseSort: MutableState<String>,
    browseCursor: MutableState<String?>,
    browseHasMore: MutableState<Boolean>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    browseLoading: MutableState<Boolean>,
) {
    val trimmed = searchQuery.value.trim()
    // The length check uses the trimmed query, so " a " is rejected, and the browse state is left
    // untouched.
    if (trimmed.length < 2) {
        error.value = "Type at least 2 letters to search rooms."
        return
    }
    // Search results are shown through the same browse state as a category listing.
    browseCategory.value = RoomCategoryDto(
        id = "all",
        title = "Search",
        sub = trimmed,
        emoji = null,
        icon = "forum",
    )
    browseError.value = null
    browseQuery.value = trimmed
    browseSort.value = "name"
    // Paging restarts; hasMore stays false until a server page says otherwise, so local-only
    // results never page.
    browseCursor.value = null
    browseHasMore.value = false
    // The "premium-pass" room is filtered out of both local and server results.
    val local = repository.searchRoomsLocal(trimmed, 40)
        .filter { it.slug != "premium-pass" }
    browseRooms.value = local
    // The spinner shows only while nothing local is on screen; local matches display at once.
    browseLoading.value = local.isEmpty()
    if (local.isNotEmpty()) {
        browseLoading.value = false
        browseError.value = null
        RoomsSpeedMetrics.categorySyncSkipped("search_local", 0L)
    }
    scope.launch {
        runCatching {
            repository.publicRooms(category = "all", q = trimmed, sort = "name", cursor = null, limit = 40)
        }.onSuccess { page ->
            val fromApi = page.rooms.filter { it.slug != "premium-pass" }
            when {
                // Merging needs local to outnumber the server page (e.g. 5 local vs 3 server);
                // otherwise server rooms replace local ones.
                fromApi.isNotEmpty() -> {
                    // When the local search found more rooms than the server page, merge both
                    // (deduplicated by uuid, else slug) instead of replacing the local matches.
                    browseRooms.value = if (local.size > fromApi.size) {
                        (local + fromApi).distinctBy { r ->
                            r.uuid?.trim()?.takeIf { it.isNotBlank() } ?: r.slug?.trim().orEmpty()
                        }.filter { it.uuid?.isNotBlank() == true || !it.slug.isNullOrBlank() }
                    } else {
                        fromApi
                    }
                    browseCursor.value = page.nextCursor
                    // A null hasMore counts as no further pages.
                    browseHasMore.value = page.hasMore == true
                    // Rooms arrived: only keep a notice when the server flagged a soft error.
                    browseError.value = if (page.softError == true) {
                        page.message ?: "Search limited — showing results."
                    } else {
                        null
                    }
                }
                // An empty server page keeps any local matches on screen; the error shows only
                // when the list is empty.
                browseRooms.value.isEmpty() -> {
                    // Nothing to show: report the soft error or an empty-result message.
                    browseError.value = if (page.softError == true) {
                        page.message ?: "Search failed — tap Retry."
                    } else {
                        "No rooms match \"$trimmed\"."
                    }
                }
            }
        }.onFailure { e ->
            if (browseRooms.value.isEmpty()) {
                // A failed request is reported only when no local results are visible.
                browseError.value = roomsFriendlyError(e)
            }
        }
        // Loading is cleared after both success and failure.
        browseLoading.value = false
    }
}

private fun toggleFavorite(
    scope: CoroutineScope,
    repository: SocialRepository,
    favorites: MutableState<List<PublicRoomDto>>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    trending: MutableState<List<PublicRoomDto>>,
    browseCategory: MutableState<RoomCategoryDto?>,
    roomsLocation: MutableState<GeoLadderPath?>,
    browseQuery: MutableState<String>,
    browseSort: MutableState<String>,
    browseCursor: MutableState<String?>,
    browseHasMore: MutableState<Boolean>,
    error: MutableState<String?>,
    positionTarget: MutableState<PublicRoomDto?>,
    room: PublicRoomDto,
) {
    // A room without a uuid cannot be favorited, and the tap is ignored.
    val uuid = room.uuid ?: return
    scope.launch {
        // Only an explicit true removes the favorite; null opens the position picker like false.
        if (room.favorited == true) {
            runCatching { repository.removeRoomFavorite(uuid) }
                .onSuccess {
                    applyFavoriteLists(favorites, browseRooms, trending, it)
                    reloadBrowseAndFav(scope, repository, favorites, browseRooms, trending, browseCategory, roomsLocation, browseQuery, browseSort, browseCursor, browseHasMore)
                }
                .onFailure { error.value = ApiError.message(it) }
        } else {
            // Not yet a favorite: let the user pick where to place it.
            positionTarget.value = room
        }
    }
}

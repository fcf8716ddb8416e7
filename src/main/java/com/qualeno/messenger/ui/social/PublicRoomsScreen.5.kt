package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.RoomsSpeedMetrics
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Opens a category: cached rooms show at once, then the first page is fetched unless the
// unfiltered cache is still fresh and no refresh was asked for.
private fun openCategory(
    repository: SocialRepository,
    scope: CoroutineScope,
    browseQuery: MutableState<String>,
    browseSort: MutableState<String>,
    selectedCategory: MutableState<RoomCategoryDto?>,
    browseError: MutableState<String?>,
    browseCursor: MutableState<String?>,
    browseHasMore: MutableState<Boolean>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    browseLoading: MutableState<Boolean>,
    cityGeoLadder: MutableState<GeoLadderPath>,
    dto: RoomCategoryDto,
    query: String,
    sort: String,
    refresh: Boolean,
) {
    val key = dto.key ?: return
    selectedCategory.value = dto
    browseError.value = null
    browseQuery.value = query
    browseSort.value = sort
    // Clearing the cursor and hasMore stops loadMoreBrowse from paging the previous category with
    // its old cursor until this category's first page arrives.
    browseCursor.value = null
    browseHasMore.value = false
    val hasActiveFilters = query.isNotBlank() || sort != "default"
    // The cache holds only the unfiltered list, so a query or a non-default sort starts from an
    // empty list.
    val cached = if (!hasActiveFilters) {
        repository.cachedCategoryRooms(key)?.filter { it.slug != "premium-pass" }.orEmpty()
    } else emptyList()
    if (cached.isNotEmpty()) {
        browseRooms.value = cached
        browseLoading.value = false
    } else {
        browseLoading.value = true
        browseRooms.value = emptyList()
    }
    // An empty cache always triggers a fetch, even when it counts as fresh.
    if (!refresh && !hasActiveFilters && cached.isNotEmpty() && repository.isCategoryCacheFresh(key)) {
        browseLoading.value = false
        RoomsSpeedMetrics.categorySyncSkipped(key, repository.categoryCacheAgeMs(key) ?: 0L)
        return
    }
    val (geoCc, geoCity) = cityBrowseGeo(cityGeoLadder, key)
    scope.launch {
        runCatching {
            repository.publicRooms(
                categoryKey = key,
                city = geoCity,
                countryCode = geoCc,
                query = query.trim().takeIf { it.isNotEmpty() },
                sort = sort.takeIf { it != "default" },
                cursor = null,
                limit = 40,
            )
        }.onSuccess { result ->
            browseRooms.value = result.rooms.filter { it.slug != "premium-pass" }
            browseCursor.value = result.nextCursor
            // A missing hasMore counts as no further page.
            browseHasMore.value = result.hasMore == true
            browseError.value = if (result.softError == true) {
                result.message ?: "Could not load rooms — tap Retry."
            } else if (browseRooms.value.isEmpty()) {
                "No rooms in ${dto.title ?: "this category"} yet. Try Retry or another category."
            } else null
        }.onFailure { err ->
            browseError.value = if (browseRooms.value.isNotEmpty()) {
                "Couldn't refresh — showing saved rooms. Tap Retry."
            } else roomsFriendlyError(err)
        }
        // This runs after success or failure, so the spinner is cleared either way.
        browseLoading.value = false
    }
}

// Fetches the next page after the current cursor and appends it, dropping duplicates.
private fun loadMoreBrowse(
    scope: CoroutineScope,
    selectedCategory: MutableState<RoomCategoryDto?>,
    browseCursor: MutableState<String?>,
    browseLoadingMore: MutableState<Boolean>,
    browseHasMore: MutableState<Boolean>,
    cityGeoLadder: MutableState<GeoLadderPath>,
    repository: SocialRepository,
    browseQuery: MutableState<String>,
    browseSort: MutableState<String>,
    browseRooms: MutableState<List<PublicRoomDto>>,
    browseError: MutableState<String?>,
) {
    val dto = selectedCategory.value ?: return
    val key = dto.key ?: return
    val cursor = browseCursor.value ?: return
    if (browseLoadingMore.value || !browseHasMore.value) return
    // The flag is set before launching, so a second call that arrives before the coroutine runs
    // returns early instead of fetching the same cursor twice.
    browseLoadingMore.value = true
    val (geoCc, geoCity) = cityBrowseGeo(cityGeoLadder, key)
    scope.launch {
        runCatching {
            repository.publicRooms(
                categoryKey = key,
                city = geoCity,
                countryCode = geoCc,
                query = browseQuery.value.trim().takeIf { it.isNotEmpty() },
                sort = browseSort.value.takeIf { it != "default" },
                cursor = cursor,
                limit = 40,
            )
        }.onSuccess { result ->
            val batch = result.rooms.filter { it.slug != "premium-pass" }
            // distinctBy keeps the first occurrence, so a room already on screen keeps its earlier
            // copy. Rooms without a uuid are matched by slug instead.
            browseRooms.value = (browseRooms.value + batch).distinctBy { r -> r.uuid ?: r.slug }
            browseCursor.value = result.nextCursor
            browseHasMore.value = result.hasMore == true
            if (result.softError == true) browseError.value = result.message ?: "Couldn't load more — tap Retry."
        }.onFailure {
            browseError.value = "Couldn't load more — tap Retry."
        }
        browseLoadingMore.value = false
    }
}

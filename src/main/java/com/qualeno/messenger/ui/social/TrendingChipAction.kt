/*
 * Click handler for the "trending" hub chip. It is a plain () -> Unit callback that first sets the
 * chip and then calls openCategory with trendingCategory() and the shared browse state. The only
 * other differences from the for-you action are the chip value and the sort.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope

internal class TrendingChipAction(
    private val hubChip: MutableState<String>,
    private val social: SocialRepository,
    private val scope: CoroutineScope,
    private val browseQuery: MutableState<String>,
    private val browseSort: MutableState<String>,
    private val browseCategory: MutableState<RoomCategoryDto?>,
    private val browseError: MutableState<String?>,
    private val browseCursor: MutableState<String?>,
    private val browseHasMore: MutableState<Boolean>,
    private val browseRooms: MutableState<List<PublicRoomDto>>,
    private val browseLoading: MutableState<Boolean>,
    private val roomsLocation: MutableState<GeoLadderPath?>,
) : () -> Unit {
    override fun invoke() {
        // The chip is set before openCategory runs, so the selection has already changed even if
        // that call throws.
        setHubChip(hubChip, "trending")
        // The sort here is "heat" rather than the chip value "trending", so the chip label and the
        // sort key are not interchangeable.
        openCategory(repository = social, scope = scope, browseQuery = browseQuery, browseSort = browseSort, selectedCategory = browseCategory, browseError = browseError, browseCursor = browseCursor, browseHasMore = browseHasMore, browseRooms = browseRooms, browseLoading = browseLoading, cityGeoLadder = roomsLocation, dto = trendingCategory(), sort = "heat")
    }
}

/**
 * This file-private copy keeps the file self-contained without clashing with the other setHubChip
 * in the package.
 */
private fun setHubChip(state: MutableState<String>, value: String) { state.value = value }

/*
 * Click handler for the "for_you" hub chip. Because the class is a plain () -> Unit, an instance
 * can be passed anywhere a no-argument callback is expected. On invoke it first marks the chip
 * selected. It then passes every browse state holder and the room location to openCategory,
 * together with forYouCategory() and the "for_you" sort.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope

internal class ForYouChipAction(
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
        // The chip is written before openCategory is called, so the selection has already changed
        // even if that call throws.
        setHubChip(hubChip, "for_you")
        // Here the sort string matches the chip value. The roomsLocation state is handed over
        // under the parameter name cityGeoLadder.
        openCategory(repository = social, scope = scope, browseQuery = browseQuery, browseSort = browseSort, selectedCategory = browseCategory, browseError = browseError, browseCursor = browseCursor, browseHasMore = browseHasMore, browseRooms = browseRooms, browseLoading = browseLoading, cityGeoLadder = roomsLocation, dto = forYouCategory(), sort = "for_you")
    }
}

/**
 * This helper is private to the file, so it does not clash with the same-named helper in the
 * trending chip file of this package.
 */
private fun setHubChip(state: MutableState<String>, value: String) { state.value = value }

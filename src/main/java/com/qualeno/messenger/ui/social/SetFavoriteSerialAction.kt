/*
 * Binds one room and a target rank to a tap handler that sets that room's favorite position.
 * Invoking it calls setFavoriteSerial directly, with no coroutine of its own. It passes the scope,
 * the repository, the favorites, browse and trending lists, the browse filters and paging state,
 * the position target and the error state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope

internal class SetFavoriteSerialAction(
    private val room: PublicRoomDto,
    private val rank: Int,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val favoritesState: MutableState<List<PublicRoomDto>>,
    private val browseRoomsState: MutableState<List<PublicRoomDto>>,
    private val trendingState: MutableState<List<PublicRoomDto>>,
    private val positionTargetState: MutableState<PublicRoomDto?>,
    private val browseCategoryState: MutableState<RoomCategoryDto?>,
    private val roomsLocationState: MutableState<GeoLadderPath?>,
    private val browseQueryState: MutableState<String>,
    private val browseSortState: MutableState<String>,
    private val browseCursorState: MutableState<String?>,
    private val browseHasMoreState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        // Room and rank go last, and both are fixed when the action is built, not read at tap
        // time.
        setFavoriteSerial(scope, social, favoritesState, browseRoomsState, trendingState, positionTargetState, browseCategoryState, roomsLocationState, browseQueryState, browseSortState, browseCursorState, browseHasMoreState, errorState, room, rank)
    }
}

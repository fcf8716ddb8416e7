package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope

/**
 * Binds one room to the state toggleFavorite takes: favorites, the browse and trending lists,
 * paging state, error and the position target.
 */
private class ToggleFavoriteAction(
    private val room: PublicRoomDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val favorites: MutableState<List<PublicRoomDto>>,
    private val browseRooms: MutableState<List<PublicRoomDto>>,
    private val trending: MutableState<List<PublicRoomDto>>,
    private val browseCategory: MutableState<RoomCategoryDto?>,
    private val roomsLocation: MutableState<GeoLadderPath?>,
    private val browseQuery: MutableState<String?>,
    private val browseSort: MutableState<String>,
    private val browseCursor: MutableState<String?>,
    private val browseHasMore: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val positionTarget: MutableState<PublicRoomDto?>,
) : () -> Unit {
    /**
     * The room is passed last. Each call hands over the same holders, so repeated clicks act on
     * current state.
     */
    override fun invoke() = toggleFavorite(scope, social, favorites, browseRooms, trending, browseCategory, roomsLocation, browseQuery, browseSort, browseCursor, browseHasMore, error, positionTarget, room)
}

/*
 * Captures one room together with the screen's favorites, browse and trending lists, the browse
 * filters and paging state, the error holder and positionTarget, and exposes them as a no-argument
 * callback. Invoking it forwards everything to toggleFavorite in a single call. Because the states
 * are passed as shared holders rather than as copies of their values, whatever toggleFavorite
 * writes to them is seen by the rest of the screen.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope

/** Toggles the saved state of [room] through the screen's shared favorite flow. */
internal class ToggleFavoriteAction(
    private val room: PublicRoomDto,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val favorites: MutableState<List<PublicRoomDto>>,
    private val browseRooms: MutableState<List<PublicRoomDto>>,
    private val trending: MutableState<List<PublicRoomDto>>,
    private val browseCategory: MutableState<RoomCategoryDto?>,
    private val roomsLocation: MutableState<GeoLadderPath?>,
    private val browseQuery: MutableState<String>,
    private val browseSort: MutableState<String>,
    private val browseCursor: MutableState<String?>,
    private val browseHasMore: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val positionTarget: MutableState<PublicRoomDto?>,
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional, so their order must match toggleFavorite's parameters, with
        // the room passed last.
        toggleFavorite(
            scope,
            social,
            favorites,
            browseRooms,
            trending,
            browseCategory,
            roomsLocation,
            browseQuery,
            browseSort,
            browseCursor,
            browseHasMore,
            error,
            positionTarget,
            room,
        )
    }
}

/*
 * Fills a LazyColumn with one RoomRow per browsed room and wires each row to action objects that
 * share the screen's state holders. Those actions handle opening, favouriting, positioning and
 * reporting. This code only works out each row's flags and picks the callbacks to pass on. The
 * footer depends on browseHasMoreState as read while the list is built, so it appears or vanishes
 * as that state changes.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope

/**
 * Browsed room list, followed by a load-more footer while more pages are available.
 */
internal class PublicRoomsLazyListContent(
    private val browseRoomsState: MutableState<List<PublicRoomDto>>,
    private val openingKeyState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val ageConfirmedLocalState: MutableState<Boolean>,
    private val pendingRoomState: MutableState<PublicRoomDto?>,
    private val showAgeState: MutableState<Boolean>,
    private val ackedRoomUuidsState: MutableState<Set<String>>,
    private val showRulesState: MutableState<Boolean>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val pendingJoinAfterMicState: MutableState<PublicRoomDto?>,
    private val showMicRationaleState: MutableState<Boolean>,
    private val onOpenChat: (String, String, String) -> Unit,
    private val social: SocialRepository,
    private val favoritesState: MutableState<List<PublicRoomDto>>,
    private val trendingState: MutableState<List<PublicRoomDto>>,
    private val browseCategoryState: MutableState<RoomCategoryDto?>,
    private val roomsLocationState: MutableState<GeoLadderPath?>,
    private val browseQueryState: MutableState<String>,
    private val browseSortState: MutableState<String>,
    private val browseCursorState: MutableState<String?>,
    private val browseHasMoreState: MutableState<Boolean>,
    private val positionTargetState: MutableState<PublicRoomDto?>,
    private val reportTargetState: MutableState<PublicRoomDto?>,
    private val browseLoadingMoreState: MutableState<Boolean>,
    private val browseErrorState: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The list is read once per build and the rows show this snapshot. The actions receive
        // browseRoomsState itself, not this list.
        val list = browseRoomsState.value
        // Keys come from each room's uuid, so rows keep their item state when the list is
        // reordered. The uuids must be distinct within the list, because the lazy list rejects
        // duplicate keys.
        lazyColumn.items(list, key = { it.uuid.toString() }) { dto ->
            val opening = openingKeyState.value == dto.uuid
            // favorited is compared with true, so both false and null count as not a favourite.
            val isFav = dto.favorited == true
            // Unlike the position and report callbacks below, this action and toggleFav are not
            // remembered. A new instance is built each time the row composes.
            val openRoom =
                OpenRoomAction(
                    dto,
                    errorState,
                    ageConfirmedLocalState,
                    pendingRoomState,
                    showAgeState,
                    ackedRoomUuidsState,
                    showRulesState,
                    context,
                    scope,
                    pendingJoinAfterMicState,
                    showMicRationaleState,
                    openingKeyState,
                    onOpenChat,
                    social,
                )
            val toggleFav =
                ToggleFavoriteAction(
                    dto,
                    scope,
                    social,
                    favoritesState,
                    browseRoomsState,
                    trendingState,
                    browseCategoryState,
                    roomsLocationState,
                    browseQueryState,
                    browseSortState,
                    browseCursorState,
                    browseHasMoreState,
                    errorState,
                    positionTargetState,
                )
            // remember keyed on dto keeps the same callback while the row's room stays unchanged.
            // It builds a fresh callback when a different dto arrives.
            val onPositionRoom = remember(dto) { SetPositionTargetAction(dto, positionTargetState) }
            val onReportRoom = remember(dto) { SetReportTargetAction(dto, reportTargetState) }
            RoomRow(
                dto,
                opening,
                isFav,
                openRoom,
                toggleFav,
                onPositionRoom,
                onReportRoom,
            )
        }
        when {
            // A single extra item is added after all rows, and only while more pages are reported.
            // Otherwise nothing follows the last room.
            browseHasMoreState.value -> {
                // LoadMoreItem is built inside the item content and invoked with that item's own
                // scope. It receives the cursor, has-more, loading and query states.
                lazyColumn.item { LoadMoreItem(
                    browseLoadingMoreState,
                    scope,
                    browseCategoryState,
                    browseCursorState,
                    browseHasMoreState,
                    roomsLocationState,
                    social,
                    browseQueryState,
                    browseSortState,
                    browseRoomsState,
                    browseErrorState,
                ).invoke(this) }
            }

            else -> Unit
        }
    }
}

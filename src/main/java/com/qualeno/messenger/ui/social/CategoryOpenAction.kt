/*
 * Packages one room category and the browse screen's shared state holders into a keyboard-action
 * callback whose invoke hands everything to openCategory. The query and sort text are read from
 * their states only when the action fires, so each press uses the latest values rather than values
 * captured at construction.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope

internal class CategoryOpenAction(
    private val cat: RoomCategoryDto,
    private val browseQueryState: MutableState<String>,
    private val browseSortState: MutableState<String>,
    private val social: SocialRepository,
    private val scope: CoroutineScope,
    private val browseCategoryState: MutableState<RoomCategoryDto?>,
    private val browseErrorState: MutableState<String?>,
    private val browseCursorState: MutableState<String?>,
    private val browseHasMoreState: MutableState<Boolean>,
    private val browseRoomsState: MutableState<List<PublicRoomDto>>,
    private val browseLoadingState: MutableState<Boolean>,
    private val roomsLocationState: MutableState<GeoLadderPath?>,
) : (KeyboardActionScope) -> Unit {
    /**
     * The KeyboardActionScope argument is ignored, so the callback acts only as a trigger. The
     * query and sort are passed both as their state objects and as the values just read from them.
     */
    override fun invoke(actionScope: KeyboardActionScope) {
        openCategory(
            social,
            scope,
            browseQueryState,
            browseSortState,
            browseCategoryState,
            browseErrorState,
            browseCursorState,
            browseHasMoreState,
            browseRoomsState,
            browseLoadingState,
            roomsLocationState,
            cat,
            readBrowseQuery(browseQueryState),
            readBrowseSort(browseSortState),
        )
    }
}

private fun readBrowseQuery(state: MutableState<String>): String = state.value

private fun readBrowseSort(state: MutableState<String>): String = state.value

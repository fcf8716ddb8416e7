/*
 * Wraps one category and the browse state holders into a callable object, so a click handler can
 * open that category later with no arguments.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing () -> Unit lets an instance be passed wherever a zero-argument lambda is expected,
 * such as onClick.
 */
private class OpenCategoryAction(
    private val cat: RoomCategoryDto,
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
    /**
     * Forwards every stored holder to openCategory, with the captured category last.
     */
    override fun invoke() = openCategory(social, scope, browseQuery, browseSort, browseCategory, browseError, browseCursor, browseHasMore, browseRooms, browseLoading, roomsLocation, cat)
}

/*
 * Renders a full-width button that, when tapped, hands the browse screen's shared state holders
 * and repository to loadMoreBrowse to fetch the next page. The class keeps no state of its own.
 * Every field is a MutableState owned by the caller, so any change loadMoreBrowse makes to the
 * rooms, cursor, flags or error shows up wherever the screen reads them. Reading browseLoadingMore
 * during composition ties this row's recomposition to that flag, which switches the button between
 * an enabled label and a disabled spinner.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import kotlinx.coroutines.CoroutineScope

/**
 * The "Load more" row at the end of the browse list. Tapping loads the next
 * page; disabled while a page is in flight.
 */
internal class LoadMoreItem(
    private val browseLoadingMore: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val browseCategory: MutableState<RoomCategoryDto?>,
    private val browseCursor: MutableState<String?>,
    private val browseHasMore: MutableState<Boolean>,
    private val roomsLocation: MutableState<GeoLadderPath?>,
    private val social: SocialRepository,
    private val browseQuery: MutableState<String>,
    private val browseSort: MutableState<String>,
    private val browseRooms: MutableState<List<PublicRoomDto>>,
    private val browseError: MutableState<String?>,
) {
    /**
     * Compose entry point called from the list's item content; it builds the row from the current
     * state values.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading the flag here subscribes the row to it, so any change to it recomposes the
        // button; while it is true, taps are ignored.
        val loadingMore = browseLoadingMore.value
        // The click lambda passes the state holders rather than their values, so loadMoreBrowse
        // reads the cursor, query, sort and category as they are at tap time, under its own
        // parameter names such as cityGeoLadder for roomsLocation.
        TextButton(
            onClick = {
                loadMoreBrowse(
                    scope = scope,
                    selectedCategory = browseCategory,
                    browseCursor = browseCursor,
                    browseLoadingMore = browseLoadingMore,
                    browseHasMore = browseHasMore,
                    cityGeoLadder = roomsLocation,
                    repository = social,
                    browseQuery = browseQuery,
                    browseSort = browseSort,
                    browseRooms = browseRooms,
                    browseError = browseError,
                )
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loadingMore,
        ) {
            // This is the same flag as the enabled check, so the spinner shows exactly when the
            // button is disabled.
            if (browseLoadingMore.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                Text("Load more")
            }
        }
    }
}
